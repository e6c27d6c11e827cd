# Unpacks the AARs' classes, links the app's and the AARs' resources with Debian's aapt (R for every package)
# and points Robolectric at the manifest and the resources apk. Run by Maven in generate-sources.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/classes $T/generated-sources/r $T/aar-x $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); unzip -q -o $a -d $T/aar-x/$n
  [ -f $T/aar-x/$n/classes.jar ] && unzip -q -o $T/aar-x/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $T/aar-x/$n/res ]; then
    sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' $T/aar-x/$n/res/values/*.xml 2>/dev/null || true
    S="$S -S $T/aar-x/$n/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-x/$n/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.briderio.addremovewatermark
P
