#!/bin/bash
# Android resource/AAR step for a plain-Maven build, run by pom.xml (maven-antrun-plugin) at generate-sources.
# Usage: build-res.sh <target dir> <src/main dir> [<manifest-merger classpath>]
# The app's R is com.zenrera.soda.R (R_PKG) with constant ids (the code switches on R.id values); the manifest
# package is the application id, org.unifor.app. androidx.cardview.R is a first-commit source: none is generated.
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aars/main (compile+runtime scope) or
#     target/aars/test (test scope) and extracts its classes.jar (+ libs/*.jar) into target/classes or
#     target/test-classes, so javac, surefire and Robolectric see the classes.
#  2. merges the app manifest with the AAR manifests (Google's manifest-merger from Maven Central), as AGP
#     does: Firebase component registrars, com.google.android.gms.version, androidx.startup's provider...
#     live only in library manifests. Without $3 the app manifest is used unmerged.
#  3. runs Debian's aapt (v1) over src/main/res + every AAR's res/ (and src/main/assets) against the API 29 framework-res.apk:
#     the app's R.java, and an R.java per library package (symbols from the AAR's R.txt, ids from the
#     app's), into target/generated-sources/r; the binary resources + manifest into target/resources.ap_, which
#     Robolectric loads through src/test/resources/com/android/tools/test_config.properties.
set -euo pipefail
T=$1; APP=$2; MERGER_CP=${3:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/merged" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/merged" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
RES=(-S "$APP/res"); PKGS=(); LIBS=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for a in "$T"/aars/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    rm -f "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA "$dest"/META-INF/*.DSA
    [ $scope = main ] || continue
    LIBS+=("$d/AndroidManifest.xml")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 doesn't know a few aapt2-era idioms in AAR res/: rewrite them (meaning unchanged)
      find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;              # <id name=x/> tag
        s/<attr\s+format="[^"]*"\s+name="(android:[^"]*)"/<attr name="$1"/g;   # format= on an android: attr
        s/<attr\s+name="(android:[^"]*)"\s+format="[^"]*"/<attr name="$1"/g;'
      find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'  # forward @id/ refs
      RES+=(-S "$d/res")
    fi
  done
done
MANIFEST=$T/merged/AndroidManifest.xml          # aapt v1 insists on this file name
R_PKG=com.zenrera.soda
APP_PKG=$(grep -o 'package="[^"]*"' "$APP/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
if [ -n "$MERGER_CP" ]; then
  java -cp "$MERGER_CP" com.android.manifmerger.Merger --main "$APP/AndroidManifest.xml" \
    ${LIBS:+--libs "$(IFS=:; echo "${LIBS[*]}")"} --placeholder applicationId="$APP_PKG" \
    --remove-tools-declarations --out "$MANIFEST" >/dev/null
else
  cp "$APP/AndroidManifest.xml" "$MANIFEST"
fi
aapt package -f -m --auto-add-overlay --custom-package "$R_PKG" -M "$MANIFEST" "${RES[@]}" -A "$APP/assets" -I "$FW" \
  -J "$T/generated-sources/r" --output-text-symbols "$T" -F "$T/resources.ap_"
# Library R classes: only the symbols each AAR's R.txt lists, with the app's ids (as AGP does); much
# smaller than aapt's --extra-packages, which would copy every resource into every package's R.java
for i in "${!PKGS[@]}"; do
  rtxt=$(dirname "${LIBS[$i]}")/R.txt; pkg=${PKGS[$i]}
  [ -s "$rtxt" ] && [ "$pkg" != "$R_PKG" ] && [ "$pkg" != androidx.cardview ] || continue
  out=$T/generated-sources/r/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" 'FNR==NR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3]=v; next }
    ($2 " " $3) in val && !seen[$2 " " $3]++ {
      body[$2]=body[$2] "    public static " $1 " " $3 " = " val[$2 " " $3] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$T/R.txt" "$rtxt" > "$out"
done
echo "build-res: ${#LIBS[@]} AARs, $(( ${#RES[@]} / 2 )) res dirs -> $T/resources.ap_"
