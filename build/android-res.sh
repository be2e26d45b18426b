#!/usr/bin/env bash
# Build step for the Android side, run by Maven (pom.xml):
#   android-res.sh       unpack the AARs Maven copied to target/aars, put their classes on the
#                        class path (target/classes) and compile src/main/res with Debian's aapt
#                        into R.java (target/generated-sources/r) and target/resources.ap_, and
#                        build the reader SDK's native stand-in (target/native/libBaseData.so)
#   android-res.sh test  unpack Robolectric's androidx.test AARs into target/test-classes and
#                        write the config that tells Robolectric where the manifest and resources are
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
unpack() { # aar dir -> classes into $2
  local d=$T/aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do  # exit 11: nothing but META-INF in it
    [ ! -f "$j" ] || unzip -qqo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
  done
}
if [ "${1:-}" = test ]; then
  mkdir -p "$T/test-classes/com/android/tools"
  for a in "$T"/test-aars/*.aar; do unpack "$a" "$T/test-classes"; done
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.talmevia.sc
CFG
  exit 0
fi
mkdir -p "$T/classes" "$T/generated-sources/r"
pkgs=() res=()
# the old support library first, so that androidx's own classes win where both carry one
for a in $(ls "$T"/aars/com.android.support.*.aar "$T"/aars/android.arch.*.aar 2>/dev/null) \
         $(ls "$T"/aars/*.aar | grep -v -e '/com\.android\.support\.' -e '/android\.arch\.'); do
  unpack "$a" "$T/classes"
  d=$T/aar/$(basename "$a" .aar)
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$p" != androidx.core ] && pkgs+=("$p")
  case "$a" in */com.android.support.*|*/android.arch.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -S src/main/res "${res[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the reader SDK's native library: the C stand-in in stubs/native, loaded through java.library.path
jdk=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')
mkdir -p "$T/native"
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/libBaseData.so" stubs/native/BaseData.c
