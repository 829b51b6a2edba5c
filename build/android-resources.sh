#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources; see pom.xml).
# No Gradle, no Android SDK. It
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath, in
#     Maven's dependency order) into target/aars/,
#  2. puts each AAR's classes.jar and libs/*.jar on the class path by unzipping them into
#     target/classes (test-scope AARs, e.g. Robolectric's androidx.test:monitor: target/test-classes),
#  3. runs Debian's aapt once: R.java for the manifest package, the app's extra packages and the
#     package of every AAR that has an R.txt, plus the compiled resources + assets target/app.ap_,
#  4. writes BuildConfig.java (like Gradle's debug build) and Robolectric's
#     target/test-classes/com/android/tools/test_config.properties.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail

BASE=$1                       # ${project.basedir}
OUT=$2                        # ${project.build.directory}
APP_EXTRA_PACKAGES=${3:-}     # colon-separated, e.g. com.example.lib
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
AARS=$OUT/aars
GEN=$OUT/generated-sources/r
APK=$OUT/app.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found; run: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found; run: apt-get install -y unzip" >&2; exit 1; }

manifest_attr() { sed -n "s/.*[[:space:]]$2=\"\([^\"]*\)\".*/\1/p" "$1" | head -n 1; }   # file, attribute
PKG=$(manifest_attr "$MANIFEST" package)

rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=(-S "$RES")          # the first -S wins over the later ones (overlays)
packages=()
if [ -n "$APP_EXTRA_PACKAGES" ]; then IFS=: read -ra packages <<< "$APP_EXTRA_PACKAGES"; fi

unpack() {  # $1: file with colon-separated .aar paths, $2: where their classes go
  local list=$1 classes=$2 i=0 aar dir jar
  [ -s "$list" ] || return 0
  while IFS= read -r aar || [ -n "$aar" ]; do   # the list has no trailing newline
    [ -n "$aar" ] || continue
    # index prefix: keeps Maven's order and separates same-named AARs (android.arch.core:runtime
    # and android.arch.lifecycle:runtime are both runtime-1.1.1.aar)
    dir=$AARS/$(basename "$list" .classpath)/$(printf %02d $i)-$(basename "$aar" .aar)
    i=$((i + 1))
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then packages+=("$(manifest_attr "$dir/AndroidManifest.xml" package)"); fi
  done < <(tr ':' '\n' < "$list")
}
unpack "$OUT/aar-main.classpath" "$OUT/classes"
unpack "$OUT/aar-test.classpath" "$OUT/test-classes"

cmd=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" "${res_args[@]}" -A "$ASSETS" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK")
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -F "$PKG" | sort -u | paste -sd: - || true)
if [ -n "$extra" ]; then cmd+=(--extra-packages "$extra"); fi
echo "[android-resources] ${cmd[*]}"
"${cmd[@]}"

mkdir -p "$GEN/${PKG//.//}"
cat > "$GEN/${PKG//.//}/BuildConfig.java" <<JAVA
package $PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = $(manifest_attr "$MANIFEST" android:versionCode);
  public static final String VERSION_NAME = "$(manifest_attr "$MANIFEST" android:versionName)";
}
JAVA

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
echo "[android-resources] R.java for $PKG:$extra; BuildConfig; $APK; test_config.properties"
