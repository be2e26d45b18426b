/*
 * Shows the user's book rows flagged has_buy and has_download as a grid or list, keeps a second
 * list of pending downloads, and opens, downloads or deletes books when tapped. Book rows come
 * from the local database through loadBookList. It runs on an RxBus IO thread whenever "LOAD BOOK
 * LIST" is posted, fills in missing covers and authors from the EPUB files, and hands its results
 * to the UI thread and to MyHandler. EventBus PostEvent messages drive group changes, reloads and
 * the download list, whose entries are started through RxDownload and removed when a matching
 * DOWNLOAD_SUCCESS arrives. ListType is the display state shared by the click handlers, the
 * long-click handler and the popup menu, and both buses are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.talmevia.sc.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_Login;
import com.talmevia.sc.activity.Activity_Personal;
import com.talmevia.sc.activity.Activity_Search;
import com.talmevia.sc.activity.Book_Groups;
import com.talmevia.sc.activity.CollectActivity;
import com.talmevia.sc.adapter.DownloadAdapter;
import com.talmevia.sc.adapter.Home_Adapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.BookMission;
import com.talmevia.sc.model.BookModel;
import com.talmevia.sc.utils.BookMarketUtil;
import com.talmevia.sc.view.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import wifibook.Constants;
import wifibook.PopupMenuDialog;
import wifibook.WebService;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Mission;

/**
 * Reads the user id from BaseApplication's local store for its database queries, server requests
 * and download updates.
 */
public class BookrackFragment extends Fragment {

    private static final String TAG = "Bookrack";
    /**
     * Backing list of Home_Adapter. loadBookList replaces its whole content on the UI thread and
     * delBook removes single entries by adapter position, so indexes here match grid positions.
     */
    ArrayList<BookModel> DataList = new ArrayList<>();
    private GridView gridView;
    private Home_Adapter home_adapter;
    private DBHelper dbHelper;
    private PopupWindow popupWindow;
    /**
     * An empty string means no group filter. CHANGE_GROUP events set it to the event data as text,
     * and loadBookList adds a groupid condition when it is non-empty.
     */
    private String GroupID = "";
    /**
     * Display mode shared with Home_Adapter: 0 is a three-column grid and 1 a one-column list. 2
     * and 3 are those same layouts in edit mode, entered by long-press and left through id_clear.
     */
    private int ListType = 1;
    private LinearLayout nobooks;
    /**
     * Inflated popup menu layout, kept so the WIFI menu entry can animate it.
     */
    private View contentView;
    private TextView id_clear;
    private ImageView ivSignIn;
    private RecyclerView rvDownload;
    /**
     * Missions shown in rvDownload. Each change to this list is paired with handler message 3 or 6
     * so that downloadAdapter is told about the matching index.
     */
    private List<BookMission> datas;
    private DownloadAdapter downloadAdapter;
    /**
     * Created during field initialisation, so it binds to the Looper of the thread constructing
     * the fragment. Background code reaches the views through its numbered messages.
     */
    MyHandler myHandler = new MyHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before onCreateView posts the first load, lets this fragment's
        // loadBookList subscriber receive that post.
        RxBus.get().register(this);
        EventBus.getDefault().register(this);
    }

    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookrack, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // dbHelper and initView must be ready before the post below, because loadBookList queries
        // dbHelper and its UI step notifies home_adapter.
        dbHelper = new DBHelper(getActivity());
        initView(view);
        // Triggers loadBookList on an RxBus IO thread.
        RxBus.get().post("LOAD BOOK LIST", 0);
        return view;
    }

    private void initView(View mainView) {
        nobooks = (LinearLayout) mainView.findViewById(R.id.nobooks);
        LinearLayout id_mean = (LinearLayout) mainView.findViewById(R.id.id_mean);
        LinearLayout id_search = (LinearLayout) mainView.findViewById(R.id.id_search);
        id_clear = (TextView) mainView.findViewById(R.id.id_clear);
        ivSignIn = (ImageView) mainView.findViewById(R.id.iv_sign_in);

        id_mean.setOnClickListener(clickListener);
        id_clear.setOnClickListener(clickListener);
        ivSignIn.setOnClickListener(clickListener);
        id_search.setOnClickListener(clickListener);
        rvDownload = (RecyclerView) mainView.findViewById(R.id.rv_download);
        rvDownload.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        datas = new ArrayList<BookMission>();
        downloadAdapter = new DownloadAdapter(getActivity(), datas);
        rvDownload.setAdapter(downloadAdapter);
        // Pending downloads are restored only for a logged-in user. getUnCompleteDownload blocks
        // on RxDownload while it fills datas.
        if (BaseApplication.getUserLocalStore(getActivity()).getUserLoggedIn()) {
            getUnCompleteDownload();
        }

        gridView = (GridView) mainView.findViewById(R.id.id_Home_Gridview);
        home_adapter = new Home_Adapter(getActivity(), DataList);
        // The adapter's delete callback passes the tapped position straight to delBook.
        home_adapter.setDelClick(new Home_Adapter.OnClickItem() {
            @Override
            public void ClickItem(int position, final View view) {
                delBook(position);
            }
        });

        // The saved bookrack type picks the starting mode. A value of 1 gives list mode 1 with no
        // spacing; any other value gives grid mode 0 with three columns and 10-unit spacing
        // converted by MethodUtils.setIPx.
        if (BaseApplication.getUserLocalStore(getContext()).getBookrackType() == 1) {
            ListType = 1;
            gridView.setNumColumns(1);
            home_adapter.setListType(1);
            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(0);
        } else {
            ListType = 0;
            gridView.setNumColumns(3);
            home_adapter.setListType(0);
            gridView.setVerticalSpacing(MethodUtils.setIPx(getActivity(), 10));
            gridView.setHorizontalSpacing(MethodUtils.setIPx(getActivity(), 10));
        }
        gridView.setAdapter(home_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A book counts as missing when its path is null, blank or points to no file. The
                // URL check then runs on a plain thread and reports back through myHandler:
                // message 4 with the BookModel when testBook accepts the formatted URL, or message
                // 5 with the book name otherwise.
                if (DataList.get(position).getFilePath() == null || DataList.get(position).getFilePath().trim().length() == 0
                        || !new File(DataList.get(position).getFilePath()).exists()) {
                    //没有找到文件,需要下载
                    new Thread(() -> {

                        if (BookMarketUtil.testBook(AppConfig.formatUrl(DataList.get(position).getBookPath()))) {
                            Message msg = myHandler.obtainMessage(4);
                            msg.obj = DataList.get(position);
                            myHandler.sendMessage(msg);
                        } else {
                            Message msg = myHandler.obtainMessage(5);
                            msg.obj = DataList.get(position).getBookName();
                            myHandler.sendMessage(msg);
                        }
                    }).start();
                } else {
                    //已经存在了这个文件,判断是否为VIP书籍
                    if (DataList.get(position).getisvip() == 1) {//VIP书籍
                        // A VIP book opens only after a GetMy request for this user returns Status
                        // 1 and a non-empty Data array whose first entry has OrderType above 0.
                        // Every other outcome shows a toast and leaves the book closed.
                        String url = AppConfig.BASE_URL;
                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    MethodUtils.loadingDialogDismiss();
                                    JSONObject object = new JSONObject(response);
                                    JSONArray array = object.getJSONArray("Data");
                                    if (object.getInt("Status") == 1 && array.length() > 0) {
                                        // For example, a reply with Status 1 and Data
                                        // [{OrderType:0}] reaches the expired-VIP toast, while
                                        // OrderType 2 records history and opens the reader.
                                        if (array.getJSONObject(0).getInt("OrderType") > 0) {//vip已购买
                                            AddHistory(DataList.get(position).getBookID());
                                            // The reader book is always typed EPUB with language
                                            // zh and an empty author and publisher; only the id,
                                            // path and name come from the model.
                                            bookreader.Book book = new bookreader.Book();
                                            book.id = "" + DataList.get(position).getBookID();
                                            book.path = DataList.get(position).getFilePath();
                                            book.bookType = bookreader.Book.BookType.EPUB;
                                            book.bookName = DataList.get(position).getBookName();
                                            book.authors = "";
                                            book.language = "zh";
                                            book.publisher = "";
                                            MethodUtils.openBook(getActivity(), book);
                                        } else {//vip未购买
                                            Toast.makeText(getContext(), "您的VIP已到期,VIP书籍无法打开", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        MethodUtils.MyToast(getContext(), object.getString("SuccessStr"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MethodUtils.loadingDialogDismiss();
                                MethodUtils.MyToast(getContext(), "请求失败，请检查网络状态后重试！");
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<>();
                                map.put("action", "GetMy");
                                map.put("UserID", BaseApplication.getUserLocalStore(getContext()).getUserData().UserID);
                                return map;
                            }
                        };
                        // The request goes on the shared application queue, and its callbacks run
                        // after this click handler has returned.
                        BaseApplication.getHttpQueue(getActivity()).add(request);
                    } else {
                        //非VIP书籍
                        AddHistory(DataList.get(position).getBookID());
                        bookreader.Book book = new bookreader.Book();
                        book.id = "" + DataList.get(position).getBookID();
                        book.path = DataList.get(position).getFilePath();
                        book.bookType = bookreader.Book.BookType.EPUB;
                        book.bookName = DataList.get(position).getBookName();
                        book.authors = "";
                        book.language = "zh";
                        book.publisher = "";
                        MethodUtils.openBook(getActivity(), book);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int i, long l) {
                // Long-press enters edit mode: id_clear shows, the sign-in icon hides, 0 moves to
                // 2 and 1 moves to 3. Modes 2 and 3 stay as they are, so repeated long-presses
                // keep edit mode.
                id_clear.setVisibility(View.VISIBLE);
                id_clear.setText("完成");
                ivSignIn.setVisibility(View.GONE);
                gridView.setVerticalSpacing(MethodUtils.setIPx(getActivity(), 10));
                gridView.setHorizontalSpacing(MethodUtils.setIPx(getActivity(), 10));
                if (ListType == 0) {
                    ListType = 2;
                    gridView.setNumColumns(3);
                    home_adapter.setListType(2);
                } else if (ListType == 1) {
                    ListType = 3;
                    gridView.setNumColumns(1);
                    home_adapter.setListType(3);
                }
                home_adapter.notifyDataSetChanged();
                // Returning true marks the long-press as consumed, so no item click follows it.
                return true;
            }
        });
    }


    /**
     * Posts an AddHistory action with the user and book ids. A reply whose Status is not 1 or
     * whose Data is empty shows the server's SuccessStr, a network failure shows a retry toast,
     * and both callbacks first dismiss the MethodUtils loading dialog.
     */
    public void AddHistory(final int bookid) {
        String url = AppConfig.BASE_URL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MethodUtils.loadingDialogDismiss();
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Data");
                    if (object.getInt("Status") == 1 && array.length() > 0) {
                        array.getJSONObject(0).getInt("OrderType");
                    } else {
                        MethodUtils.MyToast(getContext(), object.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(getContext(), "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "AddHistory");
                map.put("UserID", BaseApplication.getUserLocalStore(getContext()).getUserData().UserID);
                map.put("BookID", "" + bookid);
                return map;
            }
        };
        BaseApplication.getHttpQueue(getActivity()).add(request
        );
    }


    /**
     * Shared by the four toolbar views wired in initView and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_mean:
                    ShowPopWindow();
                    break;
                case R.id.id_clear:
                    // id_clear ends edit mode by reversing the long-press mapping, 2 back to 0 and
                    // 3 back to 1, and shows the sign-in icon again.
                    id_clear.setVisibility(View.GONE);
                    ivSignIn.setVisibility(View.VISIBLE);
                    gridView.setVerticalSpacing(MethodUtils.setIPx(getActivity(), 10));
                    gridView.setHorizontalSpacing(MethodUtils.setIPx(getActivity(), 10));
                    if (ListType == 2) {
                        ListType = 0;
                        gridView.setNumColumns(3);
                        home_adapter.setListType(ListType);
                    } else if (ListType == 3) {
                        ListType = 1;
                        gridView.setNumColumns(1);
                        home_adapter.setListType(ListType);

                    }
                    home_adapter.notifyDataSetChanged();
                    break;
                case R.id.iv_sign_in:
                    // open sign in web page
                    if (BaseApplication.getUserLocalStore(getActivity()).getUserLoggedIn()) {
                        String userId = BaseApplication.getUserLocalStore(getContext()).getUserData().getUserID();
                        Intent intent = new Intent(getActivity(), Activity_Personal.class);
                        intent.putExtra("url", AppConfig.SIGNIN_URL + userId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), Activity_Login.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.id_search:
                    MethodUtils.startActivity(getActivity(), Activity_Search.class);
                    break;
            }

        }
    };

    /**
     * Handles the popup menu rows. After any row the popup is dismissed and the field cleared, so
     * ShowPopWindow builds a fresh one next time with a label that matches ListType.
     */
    private View.OnClickListener popOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_pop_0:
                    if (BaseApplication.getUserLocalStore(getActivity()).getUserLoggedIn()) {
                        Intent intent = new Intent(getActivity(), CollectActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CollectActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.id_pop_1://书架显示方式
                    // Switches between grid and list while keeping the edit state: 0 and 1 swap,
                    // and so do 2 and 3. It saves 1 for list and 0 for grid as the bookrack type
                    // that initView reads at start-up.
                    if (ListType == 0) {
                        ((TextView) view.findViewById(R.id.id_list_grid)).setText("列表模式");
                        ListType = 1;
                        gridView.setVerticalSpacing(0);
                        gridView.setHorizontalSpacing(0);
                        gridView.setNumColumns(1);
                        BaseApplication.getUserLocalStore(getContext()).setBookrackType(1);
                    } else if (ListType == 1) {
                        ((TextView) view.findViewById(R.id.id_list_grid)).setText("书架模式");
                        ListType = 0;
                        gridView.setNumColumns(3);
                        gridView.setVerticalSpacing(MethodUtils.setIPx(getActivity(), 10));
                        gridView.setHorizontalSpacing(MethodUtils.setIPx(getActivity(), 10));
                        BaseApplication.getUserLocalStore(getContext()).setBookrackType(0);
                    } else if (ListType == 2) {
                        ((TextView) view.findViewById(R.id.id_list_grid)).setText("列表模式");
                        ListType = 3;
                        gridView.setVerticalSpacing(0);
                        gridView.setHorizontalSpacing(0);
                        gridView.setNumColumns(1);
                        BaseApplication.getUserLocalStore(getContext()).setBookrackType(1);
                    } else if (ListType == 3) {
                        ((TextView) view.findViewById(R.id.id_list_grid)).setText("书架模式");
                        ListType = 2;
                        gridView.setNumColumns(3);
                        gridView.setVerticalSpacing(MethodUtils.setIPx(getActivity(), 10));
                        gridView.setHorizontalSpacing(MethodUtils.setIPx(getActivity(), 10));
                        BaseApplication.getUserLocalStore(getContext()).setBookrackType(0);
                    }
                    home_adapter.setListType(ListType);
                    home_adapter.notifyDataSetChanged();
                    break;
                case R.id.id_pop_2:
                    MethodUtils.startActivity(getActivity(), Book_Groups.class);
                    break;
                case R.id.id_pop_3://WIFI传书
                    // Slides the popup content down by twice its height over 200 ms with
                    // acceleration. The web service starts and the non-cancellable transfer dialog
                    // opens when the animation starts, not when it ends.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", 0, contentView.getHeight() * 2).setDuration(200);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            WebService.start(getActivity());
                            new PopupMenuDialog(getActivity()).builder().setCancelable(false).setCanceledOnTouchOutside(false).show();
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animator.start();
                    break;
                case R.id.id_pop_4: //购买记录
                    if (BaseApplication.getUserLocalStore(getActivity()).getUserLoggedIn()) {
                        Intent intent = new Intent(getActivity(), Activity_Personal.class);
                        // The purchase-record URL is built from HostUrl plus the user id as a
                        // query parameter; a user who is not logged in is sent to login instead.
                        intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/personal/buyRecord.aspx?UserID=" + BaseApplication.getUserLocalStore(getActivity()).getUserData().getUserID());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), Activity_Login.class);
                        startActivity(intent);
                    }
                    break;
            }
            // Runs after every case, including ids that no case matches.
            popupWindow.dismiss();
            popupWindow = null;
        }
    };

    /**
     * Runs on an RxBus IO thread for each "LOAD BOOK LIST" post, so the database and EPUB work
     * stays off the UI thread. The list swap goes through runOnUiThread and the empty-state toggle
     * through myHandler.
     */
    @Subscribe(tags = {@Tag("LOAD BOOK LIST")}, thread = EventThread.IO)
    public void loadBookList(Integer page) {
        final ArrayList<BookModel> tempList = new ArrayList<>();
        //根据分组查询
        String userId = BaseApplication.getUserLocalStore(getActivity()).getUserData().getUserID();
        Cursor cursor;
        // Only rows for this user with has_buy and has_download both 1 are loaded, newest id
        // first; a non-empty GroupID narrows them to that group.
        if (!GroupID.equals("")) {
            cursor = dbHelper.queryBook(
                    new String[]{"bookid", "bookname", "bookpath", "filepath", "groupid", "bookimage", "author", "bookdetail", "id"},
                    "groupid=? AND userid=? AND has_buy=? AND has_download=?",
                    new String[]{GroupID, userId, "1", "1"}, null, null, "id desc");
        } else {
            cursor = dbHelper.queryBook(
                    new String[]{"bookid", "bookname", "bookpath", "filepath", "groupid", "bookimage", "author", "bookdetail", "id"},
                    "userid=? AND has_buy=? AND has_download=? ",
                    new String[]{userId, "1", "1"}, null, null, "id desc");
        }
        // Cursor indexes 0 to 8 follow the projection order above, so changing the column array
        // means changing these getters too. Column 4, groupid, is stored as the shelf id.
        while (cursor.moveToNext()) {
            BookModel model = new BookModel();
            model.setBookID(cursor.getInt(0));
            Log.d("kkk5", "onResponse: " + cursor.getInt(0) + cursor.getString(1));
            model.setBookName(cursor.getString(1));
            model.setBookPath(cursor.getString(2));
            model.setFilePath(cursor.getString(3));
            model.setBookShelfID(cursor.getInt(4));
            model.setCoverImg(cursor.getString(5));
            model.setAuthor(cursor.getString(6));
            model.setBookDetail(cursor.getString(7));
            model.setDataId(cursor.getInt(8));
            tempList.add(model);
        }
        // iterate book to search and set image if it is null
        if (tempList.size() > 0) {
            // Books with an empty cover path get their author and cover from the EPUB before
            // display. CoverImg must be non-null here, because its length is read directly.
            for (int i = 0; i < tempList.size(); i++) {
                BookModel bookModel = tempList.get(i);
                if (bookModel.CoverImg.length() == 0) {
                    setImage(bookModel, userId);
                }
            }
        }


        // The new list is built off-thread and swapped in whole on the UI thread, so the adapter
        // never sees a half-filled list.
        getActivity().runOnUiThread(() -> {
            DataList.clear();
            DataList.addAll(tempList);
            home_adapter.notifyDataSetChanged();
        });

        // Message 1 shows the grid and hides nobooks; message 2 does the reverse for an empty
        // result.
        if (tempList.size() > 0) {
            myHandler.sendEmptyMessage(1);
        } else {
            myHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Builds the popup only when the field is null and wires all five rows to popOnclickListener.
     * It labels id_list_grid from ListType: grid modes 0 and 2 get one label, list modes 1 and 3
     * the other. The focusable popup drops down under id_view.
     */
    private void ShowPopWindow() {
        if (popupWindow == null) {
            contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popwindow_home, null);
            LinearLayout id_pop_0 = (LinearLayout) contentView.findViewById(R.id.id_pop_0);
            LinearLayout id_pop_1 = (LinearLayout) contentView.findViewById(R.id.id_pop_1);
            LinearLayout id_pop_2 = (LinearLayout) contentView.findViewById(R.id.id_pop_2);
            LinearLayout id_pop_3 = (LinearLayout) contentView.findViewById(R.id.id_pop_3);
            LinearLayout id_pop_4 = (LinearLayout) contentView.findViewById(R.id.id_pop_4);


            id_pop_0.setOnClickListener(popOnclickListener);
            id_pop_1.setOnClickListener(popOnclickListener);
            id_pop_2.setOnClickListener(popOnclickListener);
            id_pop_3.setOnClickListener(popOnclickListener);
            id_pop_4.setOnClickListener(popOnclickListener);

            if (ListType == 0 || ListType == 2) {
                ((TextView) contentView.findViewById(R.id.id_list_grid)).setText("列表模式");
            } else {
                ((TextView) contentView.findViewById(R.id.id_list_grid)).setText("书架模式");
            }
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwindow_bg));
        }
        View view = getView().findViewById(R.id.id_view);
        popupWindow.showAsDropDown(view);
    }

    /**
     * EventBus subscriber with the default posting thread, so each case runs on whatever thread
     * posted the PostEvent.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(PostEvent event) {
        switch (event.type) {
            case CHANGE_GROUP:
                // event.data becomes the group filter as text, which the reload then reads in
                // loadBookList.
                GroupID = String.valueOf(event.data);
                RxBus.get().post("LOAD BOOK LIST", 0);
                break;
            case RELOAD_BOOK_LIST:
                RxBus.get().post("LOAD BOOK LIST", 0);
                break;
            case DOWNLOAD_SUCCESS:
                // For each entry in datas whose book id equals the finished one, the database row
                // is marked downloaded and the shelf reloaded. Message 3 reports a removal at
                // index i, and the entry is then removed from datas.
                BookMission bookMission = (BookMission) event.data;
                if (bookMission != null) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (bookMission.getBookId().equals(datas.get(i).getBookId())) {
                            updateBook(bookMission.getBookId());
                            Message msg = myHandler.obtainMessage(3, i, 0);
                            myHandler.sendMessage(msg);
                            datas.remove(i);
                        }
                    }
                }
                break;
            case CHANGE_BOOK_DOWNLOAD:
                // event.data must be an Integer here, and it is used as the book id in the update.
                int bookShelfId = (Integer) event.data;
                updateBookDownload(bookShelfId);
                break;

            case ADD_DOWNLOAD_TASK:
                // The shelf reloads first. A new mission is registered with RxDownload, appended
                // to datas, and message 6 reports an insertion at the last index. contains relies
                // on BookMission equality, so a repeated post of an equal mission adds nothing.
                RxBus.get().post("LOAD BOOK LIST", 0);
                if (event.data instanceof BookMission) {
                    Log.d(TAG, "ADD_DOWNLOAD_TASK: " + ((BookMission) event.data).getBookName());
                    if (!datas.contains(event.data)) {
                        BookMission temp = (BookMission) event.data;
                        // The status stream is observed on the main thread, but the consumer
                        // ignores its values.
                        RxDownload.INSTANCE.create(temp)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(status -> {
                                });
                        datas.add(temp);
                        myHandler.sendEmptyMessage(6);
                    }

                }
                break;
            default:
                break;
        }
    }


    /**
     * For a logged-in user only, sets has_download to 1 on rows matching the book id and user id,
     * using a short-lived DBHelper that is closed afterwards. Unlike updateBook, it posts no
     * reload.
     */
    private void updateBookDownload(int bookShelfId) {
        if (BaseApplication.getUserLocalStore(getActivity()).getUserLoggedIn()) {
            String userId = BaseApplication.getUserLocalStore(getActivity()).getUserData().getUserID();
            DBHelper dbHelper = new DBHelper(getActivity());
            ContentValues values = new ContentValues();
            values.put("has_download", 1);
            dbHelper.updateBooks(values, "bookid=? and userid=?", new String[]{String.valueOf(bookShelfId), userId});
            dbHelper.close();
        }
    }

    private void getUnDownloadBook() {
    }

    private void addDownloadTask(BookMission task) {
        // The returned stream is subscribed without handlers, so progress and errors are not
        // observed here.
        RxDownload.INSTANCE.start(task).subscribe();
    }

    /**
     * Makes the same has_download update keyed by the string book id, without a login check, then
     * reloads the shelf so the finished book appears.
     */
    private void updateBook(String bookId) {
        DBHelper dbHelper = new DBHelper(getActivity());
        ContentValues values = new ContentValues();
        values.put("has_download", 1);
        dbHelper.updateBooks(values, " bookid=? and userid=?", new String[]{bookId, BaseApplication.getUserLocalStore(getActivity()).getUserData().getUserID()});
        RxBus.get().post("LOAD BOOK LIST", 0);
    }

    private void getUnCompleteDownload() {
        // blockingGet waits on the calling thread until RxDownload returns every stored mission.
        // Each mission must be a BookMission for the cast below. Only missions with a non-zero
        // hasBuy are listed and restarted, and then the whole adapter is refreshed. Called from
        // initView and from handler message 7.
        List<Mission> todoMissions = RxDownload.INSTANCE.getAllMission().blockingGet();
        for (int i = 0; i < todoMissions.size(); i++) {
            BookMission mission = (BookMission) todoMissions.get(i);

            if (mission.getHasBuy() != 0) {
                datas.add(mission);
                addDownloadTask(mission);
            }
        }
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * position is the adapter position of the tapped delete control. Positions at or past the end
     * are ignored. The database row is found by getDataId, the table's own id, and not by the book id.
     */
    private void delBook(int position) {
        if (position < DataList.size()) {
            // Deletes the database row first, then the local EPUB if it exists, then the list
            // entry; the adapter refresh must follow the removal.
            dbHelper.deleteBooks(DataList.get(position).getDataId());
            File file = new File(DataList.get(position).getFilePath());
            if (file.exists()) {
                file.delete();
            }
            DataList.remove(position);
            home_adapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断若图片为空则添加图书信息
     *
     * @param bookModel
     * @param userId
     */
    private void setImage(BookModel bookModel, String userId) {
        // Writes the author and cover both to the database and to the in-memory model, so the same
        // load already displays them.
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(bookModel.getFilePath());
            EpubReader epubReader = new EpubReader();
            Book book = epubReader.readEpub(fileInputStream);
            List<Author> authorList = book.getMetadata().getAuthors();
            StringBuilder authorSb = new StringBuilder();
            ContentValues values = new ContentValues();
            if (authorList != null) {
                for (Author author : authorList) {
                    // Commas inside each author string are stripped so the comma can serve as the
                    // separator. For two authors whose strings are X and Y, the result is X,Y once
                    // the trailing comma is removed.
                    authorSb.append(author.toString().replace(",", ""));
                    authorSb.append(",");
                }
                if (authorSb.toString().endsWith(",")) {
                    authorSb.deleteCharAt(authorSb.toString().length() - 1);
                }
                values.put("author", authorSb.toString());
                bookModel.setAuthor(authorSb.toString());
            }
            // get book icon if book icon is null
            if (book.getCoverImage() != null) {
                InputStream inputStream = book.getCoverImage().getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    File file = new File(Constants.IMG_DIR);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The cover file is named with the current time in milliseconds plus .jpg,
                    // under Constants.IMG_DIR, whose directories are created if absent.
                    File imgFile = new File(Constants.IMG_DIR, System.currentTimeMillis() + ".jpg");
                    if (!imgFile.exists()) {
                        imgFile.createNewFile();
                    }
                    saveBitmapFile(bitmap, imgFile.getAbsolutePath());
                    values.put("bookimage", imgFile.getAbsolutePath());
                    bookModel.setCoverImg(imgFile.getAbsolutePath());
                } else {
                    values.put("bookimage", "");
                }
            }
            DBHelper dbHelper = new DBHelper(getContext());
            // The update is keyed by book id and user id, as in the other has_download updates.
            dbHelper.updateBooks(values, "bookid=? and userid=?", new String[]{String.valueOf(bookModel.getBookID()), userId});
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将bitmap对象 写入文件
     *
     * @param bitmap
     * @param filePath
     */
    public void saveBitmapFile(Bitmap bitmap, String filePath) {
        // Writes the bitmap as JPEG at quality 100 over any content at filePath; IO errors are
        // printed and not rethrown.
        File file = new File(filePath);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. Each case calls get()
     * directly, so messages must arrive while the fragment is still reachable.
     */
    static class MyHandler extends Handler {

        private WeakReference<BookrackFragment> weakReference;

        MyHandler(BookrackFragment fragment) {
            weakReference = new WeakReference<BookrackFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 and 2 switch between the grid and the empty view, 3 and 6 report
            // download-list removal and insertion, 4 starts a download for a BookModel, 5 shows a
            // bad-address toast, and 7 reloads pending downloads.
            switch (msg.what) {
                case 1:
                    weakReference.get().gridView.setVisibility(View.VISIBLE);
                    weakReference.get().nobooks.setVisibility(View.GONE);
                    break;
                case 2:
                    weakReference.get().gridView.setVisibility(View.GONE);
                    weakReference.get().nobooks.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    weakReference.get().downloadAdapter.notifyItemRemoved(msg.arg1);
                    break;
                case 4:
                    BookModel bookModel = (BookModel) msg.obj;
                    BookMission mission = new BookMission(
                            AppConfig.formatUrl(bookModel.getBookPath()),
                            String.valueOf(bookModel.getBookID()),
                            bookModel.getBookName(),
                            bookModel.getAuthor(),
                            bookModel.getBookDetail(),
                            bookModel.getCoverImg(),
                            1
                    );
                    // A download is queued only when the model has a saved path. The mission saves
                    // into that path's parent directory under the same file name, so
                    // /a/b/book.epub gives save path /a/b/ and name book.epub. A blank path posts
                    // nothing.
                    if (!(bookModel.getFilePath() == null || bookModel.getFilePath().trim().length() == 0)) {
                        String temp = new File(bookModel.getFilePath()).getParent() + "/";
                        String[] split = bookModel.getFilePath().split("/");
                        String name = split[split.length - 1];
                        mission.setSavePath(temp);
                        mission.setSaveName(name);
                        // The post goes through onEvent's ADD_DOWNLOAD_TASK case, which skips
                        // duplicates and registers the mission.
                        EventBus.getDefault().post(new PostEvent(
                                PostEvent.Type.ADD_DOWNLOAD_TASK,
                                mission
                        ));
                    }
                    break;
                case 5:
                    String erroBookName = (String) msg.obj;
                    Toast.makeText(weakReference.get().getActivity(), erroBookName + "下载地址错误", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // The last position is correct because onEvent appends the mission to datas
                    // before sending message 6.
                    weakReference.get().downloadAdapter.notifyItemInserted(weakReference.get().datas.size() - 1);
                    break;
                case 7:
                    weakReference.get().getUnCompleteDownload();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unbinds the ButterKnife views and unregisters from both buses, matching the bindings and
        // registrations made in onCreateView and onCreate.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}
