#!/bin/sh
# Runs in generate-sources: unpacks the AARs Maven copied to target/aars (classes into target/classes,
# resources and packages for aapt), builds the asset databases from src/main/sql, makes R and the
# compiled resources with Debian's aapt, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=${1:-$ROOT/target}
rm -rf $T/aar-x $T/generated-sources/r $T/generated-assets
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/generated-assets $T/robolectric-config/com/android/tools
RES_ARGS=""
PKGS="tordalix.app.libs"
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar-x/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    out=$T/classes
    case "$name" in androidx.test.*) out=$T/test-classes; mkdir -p $out;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -d $out -x 'META-INF/*' > /dev/null
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS="$RES_ARGS -S $d/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PKGS="$PKGS:$pkg"
    fi
done
python3 build/make_dbs.py $T/generated-assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$PKGS" -A $T/generated-assets
cat > $T/robolectric-config/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/generated-assets
android_custom_package=handa.health.corona
P
