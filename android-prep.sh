#!/bin/sh
# Android steps Maven lacks; run by exec-maven-plugin (generate-sources) from the project dir.
#  1. each AAR's classes.jar (+ libs/*.jar) -> target/classes (test-scope AARs -> target/test-classes)
#  2. copies of the app's and the AARs' manifest + res, patched for aapt v1 and the API 29 framework-res
#  3. aapt v1: R.java for the app and every AAR package, and the resource APK Robolectric loads
set -eu
T=target A=target/android FW=/usr/share/android-framework-res/framework-res.apk
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
[ -f $A/stamp ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml src/main/res src/main/assets -newer $A/stamp 2>/dev/null)" ] && exit 0
rm -rf $A $T/generated-sources/r && mkdir -p $A/lib $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
cp -r src/main/AndroidManifest.xml src/main/res $A/
S= P= n=0
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  n=$((n+1)); d=$A/lib/$n; unzip -qo "$aar" -d $d
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $out; done
  [ ! -d $d/res ] || { S="$S -S $d/res"; P="$P:$(pkg $d/AndroidManifest.xml)"; }
done
# aapt v1 rejects the aapt2 shorthand <id name=../>, format= on a declare-styleable's android: attr,
# and android: attributes the API 29 framework-res lacks (found by comparison; here only lStar, API 31)
aapt dump resources $FW | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > $A/fw-attrs
printf '%s\n' 's/<id name=/<item type="id" name=/g' '/<attr[^>]*name="android:/s/ format="[^"]*"//' > $A/fix.sed
grep -rhoE --include=*.xml '(android:[A-Za-z0-9_]+=|name="android:[A-Za-z0-9_]+")' $A |
  sed -E 's/(name=")?android:([A-Za-z0-9_]+).*/\2/' | sort -u | comm -23 - $A/fw-attrs > $A/dropped-attrs
for a in $(cat $A/dropped-attrs); do
  echo "android-prep: dropping android:$a (unknown to the API 29 framework-res)"
  printf '%s\n' "s/ android:$a=\"[^\"]*\"//g" "/<attr name=\"android:$a\"/d" "/<item name=\"android:$a\"/d" >> $A/fix.sed
done
find $A -name '*.xml' -exec sed -i -f $A/fix.sed {} +
aapt package -f -m --auto-add-overlay --no-crunch -M $A/AndroidManifest.xml -S $A/res $S -I $FW \
  $([ ! -d src/main/assets ] || echo -A src/main/assets) -J $T/generated-sources/r -F $A/resources.apk \
  --extra-packages "com.android.network:com.android.eapx$P"
# drop javadoc (R.java shrinks ~5x); androidx.core reads R.styleable.ColorStateListItem_android_lStar
# on API 31+ (NoSuchFieldError once android:lStar is dropped): alias it to the index of app:lStar
L=; ! grep -qx lStar $A/dropped-attrs || L='s/^\(.*int ColorStateListItem_\)lStar\( = [0-9]*;\)$/&\n\1android_lStar\2/'
find $T/generated-sources/r -name R.java -exec sed -i -e '/\/\*\*.*\*\//d' -e '/\/\*\*/,/\*\//d' ${L:+-e "$L"} {} +
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\nandroid_merged_assets=%s\n' \
  "$PWD/$A/resources.apk" "$PWD/$A/AndroidManifest.xml" "$(pkg $A/AndroidManifest.xml)" "$PWD/src/main/assets" \
  > $T/test-classes/com/android/tools/test_config.properties
touch $A/stamp
