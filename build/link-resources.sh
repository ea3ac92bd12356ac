#!/usr/bin/env bash
# Links the app's resources with those of its AAR libraries through Debian's aapt 1, run by the
# build (pom.xml, generate-sources) after the AARs are unpacked to target/aar and target/aar-test:
#  - each AAR's classes.jar (and libs/*.jar) goes to target/classes, or target/test-classes for
#    the test AARs, so that javac and Robolectric find them;
#  - the AARs' res/ is brought to the format aapt 1 reads (three textual changes, see below);
#  - aapt writes R.java for the app and each library package to target/generated-sources/r and
#    the linked resources to target/resources.ap_;
#  - Robolectric is told where they are (com/android/tools/test_config.properties).
set -euo pipefail
base=$1
target=$2
cd "$target"

# 1. Each AAR unpacked once, its classes to the class path.
unpack() { # file.aar destination-of-classes
    local d=${1%.aar}
    [ -e "$d/.unpacked" ] && return 0
    rm -rf "$d" && unzip -qo "$1" -d "$d"
    mkdir -p "$2"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2"; fi
    done
    touch "$d/.unpacked"
}
for f in aar/*.aar; do unpack "$f" classes; done
for f in aar-test/*.aar; do unpack "$f" test-classes; done

# 2. The AARs' resources, normalised for aapt 1 (each change is idempotent).
resargs=()
packages=()
for d in aar/*/; do
    d=${d%/}
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -d "$d/res" ] || continue
    if [ ! -e "$d/.res-normalised" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="\(android:[A-Za-z_]*\)"[[:space:]]*format="[^"]*"#<attr name="\1"#g' \
            -e 's#<attr format="[^"]*"[[:space:]]*name="\(android:[A-Za-z_]*\)"#<attr name="\1"#g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        touch "$d/.res-normalised"
    fi
    resargs+=(-S "$d/res")
    packages+=("$pkg")
done

# 3. Framework resources: Debian's (API 29) and those of API 31 (android:lStar, used by core).
framework31=framework-31.apk
if [ ! -e "$framework31" ]; then
    (cd framework-31 && jar cf0M "../$framework31" AndroidManifest.xml resources.arsc)
fi

# 4. Link.
rm -rf generated-sources/r
mkdir -p generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resargs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -I "$framework31" \
    -J generated-sources/r --extra-packages "$extra" \
    -F resources.ap_ > aapt.log 2>&1 || { grep -v "ResourceType" aapt.log >&2; exit 1; }

# 5. Where Robolectric reads them.
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.melrafen.android.testing.fw.imlab.heartisenseinstructor
EOF
