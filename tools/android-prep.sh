#!/bin/sh
# Run by Maven (maven-antrun-plugin, generate-sources) from the project directory.
#   $1, $2  files holding the ':'-separated paths of the main-scope and test-scope AARs, in
#           Maven's dependency order (written by dependency:build-classpath)
#   $3      class path of the Android manifest merger and of jetifier (the antrun plugin's dependencies)
# Does what the Android Gradle plugin would:
#  - points AARs that still name the old support library at AndroidX (jetifier, tools/Jetify.java);
#  - unpacks each AAR under target/aar/ and its classes.jar (+ libs/*.jar) into
#    target/classes (main) or target/test-classes (test);
#  - merges the AARs' manifests into target/merged/AndroidManifest.xml;
#  - aapt2: R.java for the app and for every AAR package into target/generated-sources/r,
#    and the binary resource APK target/resources.ap_ that Robolectric loads.
set -eu
FW=/usr/share/android-framework-res/framework-res.apk   # API 29, Debian package android-framework-res
T=$PWD/target
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
rm -rf "$T/aar" "$T/merged" "$T/generated-sources/r"
mkdir -p "$T/aar/flat" "$T/aar/jetified" "$T/merged" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# AARs outside androidx whose classes name android/support/ go through jetifier first
aars="" jetify=""
for a in $(tr ':' ' ' < "$1"); do
  case "$a" in
    */androidx/*) ;;
    *)
      c=$T/aar/check/$(basename "$a" .aar)
      mkdir -p "$c"
      unzip -qo "$a" classes.jar -d "$c" 2>/dev/null || true
      if [ -f "$c/classes.jar" ] && unzip -qo "$c/classes.jar" -d "$c/x" && grep -rqa 'android/support/' "$c/x"; then
        jetify="$jetify $a $T/aar/jetified/$(basename "$a")"
        a=$T/aar/jetified/$(basename "$a")
      fi
      ;;
  esac
  aars="$aars $a"
done
rm -rf "$T/aar/check"
if [ -n "$jetify" ]; then
  # shellcheck disable=SC2086
  "$JAVA" -cp "$3" tools/Jetify.java $jetify
fi

unpack() {  # $1 AAR file, $2 class output directory; leaves the AAR's directory in $d
  d=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

overlays="" pkgs="" manifests=""
for a in $aars; do
  unpack "$a" "$T/classes"
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$T/aar/flat/$(basename "$d").zip"
    # a later -R overlay wins: each library goes after the ones it depends on
    overlays="-R $T/aar/flat/$(basename "$d").zip $overlays"
  fi
  pkgs="$pkgs:$(package_of "$d/AndroidManifest.xml")"
  manifests="$manifests:$d/AndroidManifest.xml"
done
for a in $(tr ':' ' ' < "$2"); do
  unpack "$a" "$T/test-classes"
done

"$JAVA" -cp "$3" com.android.manifmerger.Merger --log WARNING --remove-tools-declarations \
  --main src/main/AndroidManifest.xml --libs "${manifests#:}" \
  --placeholder "applicationId=$(package_of src/main/AndroidManifest.xml)" \
  --out "$T/merged/AndroidManifest.xml"

aapt2 compile --dir src/main/res -o "$T/aar/flat/app.zip"
# shellcheck disable=SC2086
aapt2 link -I "$FW" --manifest "$T/merged/AndroidManifest.xml" --auto-add-overlay \
  $overlays -R "$T/aar/flat/app.zip" -A src/main/assets \
  --java "$T/generated-sources/r" --extra-packages "${pkgs#:}" \
  -o "$T/resources.ap_"
