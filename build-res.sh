#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path, and has Debian's aapt make R and the resource
# package that Robolectric loads.  Usage: build-res.sh <target dir> <R package>
set -euo pipefail
target=$1
package=$2
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r"

for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  [ -d "$dir" ] && continue
  unzip -q -o "$aar" -d "$dir"
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects some aapt2-era resources: rewrite them.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/\(<attr[^>]*name="android:[^"]*"[^>]*\) format="[^"]*"/\1/g' \
      -e 's/\(<attr[^>]*\) format="[^"]*"\([^>]*name="android:\)/\1\2/g' \
      -e 's/="@id\//="@+id\//g'
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    # Kotlin finds a library's top-level functions through its module file.
    [ -f "$jar" ] && unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
  done
done

res_args=(-S "$base/src/main/res")
for dir in "$aars"/*/res; do
  [ -d "$dir" ] && res_args+=(-S "$dir")
done

rdir=$target/generated-sources/r
rm -rf "$rdir" && mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" -J "$rdir" -F "$target/resources.ap_"

# Library code reads R fields with getstatic, which finds inherited static fields: each library
# package gets a small R whose nested classes extend the app's.
app_r=$rdir/${package//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
kinds=$(grep -o 'public static class [a-z_]*' "$app_r" | awk '{print $4}')
for manifest in "$aars"/*/AndroidManifest.xml; do
  lib=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
  [ -z "$lib" ] || [ "$lib" = "$package" ] && continue
  out=$rdir/${lib//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  {
    echo "package $lib;"
    echo "public final class R {"
    for kind in $kinds; do
      echo "  public static class $kind extends $package.R.$kind {}"
    done
    echo "}"
  } > "$out"
done
