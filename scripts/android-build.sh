#!/bin/bash
# Runs in Maven's generate-sources phase (see pom.xml). Unpacks the AARs that Maven copied into
# target/aars: each classes.jar into target/classes, each res/ into target/aar-res. Then Debian's
# aapt builds R for the app and for every library package, and the resource table that
# Robolectric loads (named in com/android/tools/test_config.properties on the test classpath).
set -e
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/aar-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=""
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
        unzip -p "$aar" classes.jar > "$out/aar-classes.jar"
        unzip -qo "$out/aar-classes.jar" -d "$out/classes"
    fi
    # support-compat is only there for the classes Parse refers to; androidx core has its resources.
    if [[ $name != support-compat-* ]] && unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' -d "$out/aar-res/$name"
        res+=(-S "$out/aar-res/$name/res")
    fi
    package=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
    packages="$packages${packages:+:}$package"
done
rm -rf "$out/aar-classes.jar" "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.mirorex.chatl
PROPS
