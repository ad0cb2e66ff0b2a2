#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources (notes: Maven puts no AAR on a class
# path and has no Android resource step): unpacks each AAR's classes, links all resources with aapt2
# into target/resources.ap_ and R.java, compiles src/main/proto with protoc, and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-flat $T/generated-sources/r
mkdir -p $T/aar $T/res-flat $T/classes $T/test-classes $T/generated-sources/r
libs=() pkgs=(com.branevan.page29 com.branevan.page29_tab1 com.branevan.page29_tab2 com.branevan.page29_tab3
  com.xm.ark com.xm.ark.base com.xm.ark.support com.xm.ark.antiaddictionsdk com.xm.ark.statistics)
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e $T/aars/main/$(basename "$aar") ] && continue
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/MANIFEST.MF'
    done
    [ $scope = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
      libs+=(-R $T/res-flat/$name.zip)
    fi
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R $T/res-flat/app.zip -A src/main/assets --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -rf $T/generated-sources/proto; mkdir -p $T/generated-sources/proto
if ls src/main/proto/*.proto >/dev/null 2>&1; then
  protoc -I src/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto
fi
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.alrorex.xyrj
PROPS
