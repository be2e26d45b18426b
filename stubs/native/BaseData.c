/*
 * Stand-in for libBaseData, the reader SDK's native engine (EPUB parsing, pagination, the licence
 * check and stress sync), which cannot be had. It holds every native method the SDK declares,
 * under the JNI names of their classes, and is loaded through java.library.path.
 *
 * The licence is always refused. The engine answers an open by calling back
 * ReaderService.openBookForReading; a parse then answers 20 ("Auth fail"), also through
 * BookModel.setResult, and so do the other calls that need the licensed engine (page layout, book
 * info, the licence parameters, stress deletion). Nothing else is done: no book is parsed, no page
 * laid out, no stress sent, and the debug switches and line-break rules change nothing.
 */
#include <jni.h>

#define REFUSED 20 /* the engine's answer to a refused licence */

/* com.misaza.reader.page.service.ReaderService */

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_openBook(JNIEnv *env, jobject self, jobject activity) {
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "openBookForReading", "()V");
    if (open != NULL) {
        (*env)->CallVoidMethod(env, self, open);
    }
}

JNIEXPORT jint JNICALL Java_com_misaza_reader_page_service_ReaderService_initParameter(JNIEnv *env, jobject self,
        jstring deviceBrand, jstring systemModel, jstring systemLanguage, jstring systemVersion, jstring imei,
        jstring sdkVersion, jstring appId, jstring appKey, jstring userId, jobject activity) {
    return REFUSED;
}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugEnvironment(JNIEnv *env, jobject self, jint level) {}
JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugHtmlFileName(JNIEnv *env, jobject self, jint format) {}
JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugSerial(JNIEnv *env, jobject self, jint serial) {}
JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debug(JNIEnv *env, jobject self, jint stopNum) {}
JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugPageContent(JNIEnv *env, jobject self, jint recordPageCount, jint totalPageCount) {}
JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugPageRowContent(JNIEnv *env, jobject self, jint rowCount) {}
JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_debugNetWork(JNIEnv *env, jobject self, jint level) {}

JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_initRowHeadTailChar(JNIEnv *env, jobject self,
        jobject headCharList, jint headSize, jobject tailCharList, jint tailSize) {}

/* The engine's own parse cache; the stand-in keeps none. */
JNIEXPORT void JNICALL Java_com_misaza_reader_page_service_ReaderService_deleteParsedCache(JNIEnv *env, jclass cls, jstring bookPath, jstring tempDirectory) {}

/* com.misaza.reader.data.format.NativeFormatService */

JNIEXPORT jint JNICALL Java_com_misaza_reader_data_format_NativeFormatService_readModelNative(JNIEnv *env, jobject self,
        jobject bookModel, jobject readAreaConfigMap, jobject pageIntervalAtPagesMap, jstring bookPath, jstring bookTime,
        jstring fontIdentifier, jstring fontName, jstring alias, jint fontType) {
    jmethodID setResult = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bookModel), "setResult", "(I)V");
    if (setResult != NULL) {
        (*env)->CallVoidMethod(env, bookModel, setResult, REFUSED);
    }
    return REFUSED;
}

/* No parse ever runs, so there is nothing to cancel. */
JNIEXPORT jint JNICALL Java_com_misaza_reader_data_format_NativeFormatService_cancelReadModel(JNIEnv *env, jobject self, jstring fileType) {
    return 0;
}

/* com.misaza.reader.service.text.PageService */

JNIEXPORT jint JNICALL Java_com_misaza_reader_service_text_PageService_getPage(JNIEnv *env, jobject self, jobject bookModel, jstring paperSpec) {
    return REFUSED;
}

/* com.misaza.reader.service.bookservice.BookStressService */

JNIEXPORT void JNICALL Java_com_misaza_reader_service_bookservice_BookStressService_saveOrUpdate(JNIEnv *env, jobject self, jobject stress) {}
JNIEXPORT void JNICALL Java_com_misaza_reader_service_bookservice_BookStressService_loadStresses(JNIEnv *env, jobject self, jstring userId, jstring bookId) {}

JNIEXPORT jint JNICALL Java_com_misaza_reader_service_bookservice_BookStressService_deleteStress(JNIEnv *env, jobject self, jstring stressId, jstring userId) {
    return REFUSED;
}

/* com.misaza.reader.service.bookservice.BookInfoService */

JNIEXPORT jint JNICALL Java_com_misaza_reader_service_bookservice_BookInfoService_getBook(JNIEnv *env, jobject self, jobject book, jstring userId, jstring bookId) {
    return REFUSED;
}
