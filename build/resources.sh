#!/usr/bin/env bash
# Packages the app's res/ with the libraries' res/ through Debian's aapt 1 and puts the AARs'
# classes on the class path (target/classes). Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

# Each AAR: its classes on the class path, its res and manifest kept apart.
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
done
rm -f "$T/classes/module-info.class"

# aapt 1 fix-ups on the libraries' res only.
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
find "$T/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# Manifest: the app's, with the Firebase components the libraries declare.
components=$(cat "$T"/aar/*/AndroidManifest.xml | grep -o 'com\.google\.firebase\.components:[A-Za-z0-9_.$]*' | sort -u)
{
    echo '        <service android:name="com.google.firebase.components.ComponentDiscoveryService" android:exported="false">'
    for c in $components; do
        echo "            <meta-data android:name=\"$c\" android:value=\"com.google.firebase.components.ComponentRegistrar\" />"
    done
    echo '        </service>'
    echo '        <meta-data android:name="com.google.android.gms.version" android:value="@integer/google_play_services_version" />'
} > "$T/manifest-extra.xml"
awk -v extra="$T/manifest-extra.xml" '/<\/application>/ { while ((getline l < extra) > 0) print l } { print }' \
    src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"

res_dirs=(-S src/main/res)
for d in "$T"/aar/*/res; do
    [ -d "$d" ] && res_dirs+=(-S "$d")
done
aapt package -f -m --auto-add-overlay -M "$T/AndroidManifest.xml" "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

# The app's R keeps its constants; its nested classes open so that each library package gets a
# small R whose nested classes extend them.
R="$T/generated-sources/r/com/daltabex/winmoney/R.java"
sed -i 's/public static final class/public static class/' "$R"
kinds=$(grep -o 'public static class [a-z_]*' "$R" | awk '{print $4}')
for pkg in $(cat "$T"/aar/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 | sort -u); do
    [ "$pkg" = com.daltabex.winmoney ] && continue
    dir="$T/generated-sources/r/${pkg//.//}"
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for k in $kinds; do
            echo "    public static class $k extends com.daltabex.winmoney.R.$k {}"
        done
        echo "}"
    } > "$dir/R.java"
done
