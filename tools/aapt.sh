#!/bin/bash
# Runs at generate-sources (exec-maven-plugin), after maven-dependency-plugin filled target/aar and target/kae.
#  1. target/src-main: src/main/java less the files of pom.xml's exclusion list (app.excludes), for kotlinc and javac
#  2. un-relocate the kotlin-android-extensions compiler plugin so kotlin-maven-plugin can load it
#  3. AAR classes.jar (+ libs/*.jar) -> target/classes, so javac, kotlinc and surefire all see them
#  4. Debian aapt: R.java for the app, its other R packages and every library package that has resources,
#     plus the binary resource apk target/resources.ap_ that Robolectric loads (see test_config.properties)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target K=target/kae
rm -rf $T/src-main && mkdir -p $T/src-main
excludes=$(printf '%s\n' "${1:-}" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//' | grep -v '^$' || true)
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  skip=
  while read -r pat; do [ -z "$pat" ] || [[ $f != $pat ]] || { skip=1; break; }; done <<< "$excludes"
  [ -n "$skip" ] || { mkdir -p "$T/src-main/$(dirname "$f")"; ln "src/main/java/$f" "$T/src-main/$f" 2>/dev/null || cp "src/main/java/$f" "$T/src-main/$f"; }
done
[ $K/kae-plugin.jar -nt $K/kotlin-android-extensions.jar ] ||
  java -cp $K/asm.jar:$K/asm-commons.jar tools/Unshade.java $K/kotlin-android-extensions.jar $K/kae-plugin.jar
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res)
[ ! -d src/main/assets ] || res+=(-A src/main/assets)
pkgs=(com.ralvalor.anchortool com.ralvalor.basic com.ralvalor.live com.teltaria.framework)
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -q "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes || [ $? -eq 1 ]   # 1: only a warning, e.g. an empty classes.jar
  done
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -s "$d/R.txt" ] || pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf $T/classes/META-INF   # AAR jar metadata; kotlinc rewrites its own
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F $T/resources.ap_
