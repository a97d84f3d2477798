#!/usr/bin/env python3
"""Android step of the Maven build (phase generate-sources), run from the project's root.

Maven puts no AAR on a class path and Debian's aapt (v1) merges no library, so this step:
1. unpacks the classes of each AAR that maven-dependency-plugin copied to target/aar/main into
   target/classes (the test-only ones of target/aar/test into target/test-classes);
2. copies each AAR's resources, rewritten where aapt v1 rejects aapt2-era forms;
3. links them with the app's src/main/res into target/resources.ap_ and the app's R;
4. writes each library's R from its own R.txt with the merged values, and compiles all R;
5. points Robolectric at the manifest and the linked resources (test_config.properties).
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

TARGET = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
WORK = os.path.join(TARGET, 'aar', 'unpacked')
GEN = os.path.join(TARGET, 'generated-sources', 'r')


def unpack_classes(aar, out):
    """Extracts classes.jar and libs/*.jar of an AAR, with the Kotlin module files."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name != 'classes.jar' and not (name.startswith('libs/') and name.endswith('.jar')):
                continue
            with zipfile.ZipFile(z.open(name)) as jar:
                for entry in jar.namelist():
                    meta = entry.upper().startswith('META-INF/')
                    if entry.endswith('/') or (meta and not entry.endswith('.kotlin_module')):
                        continue
                    jar.extract(entry, out)


def fix_values(text):
    text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
    text = re.sub(r'<dimen name=("[^"]*")>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name=\1>\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    return re.sub(r'\s*<macro name="[^"]*">[^<]*</macro>', '', text)


def copy_res(aar, dest, macros):
    """Copies an AAR's res/ to dest, leaving out folders for API 30 and newer."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            parts = name.split('/')
            if parts[0] != 'res' or name.endswith('/'):
                continue
            version = re.search(r'-v(\d+)', parts[1])
            if version and int(version.group(1)) >= 30:
                continue
            data = z.read(name)
            if name.endswith('.xml'):
                text = data.decode('utf-8')
                if parts[1].startswith('values'):
                    text = fix_values(text)
                if parts[1].startswith('layout'):
                    text = text.replace('"@id/', '"@+id/')
                for key, value in macros.items():
                    text = text.replace('@macro/' + key + '<', value + '<')
                    text = text.replace('"@macro/' + key + '"', '"' + value + '"')
                data = text.encode('utf-8')
            path = os.path.join(dest, *parts)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)


def read_symbols(text):
    """R.txt as {(type, name): (java type, value)}, in file order."""
    symbols = {}
    for line in text.splitlines():
        kind, rtype, name, value = line.split(' ', 3)
        symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r(package, symbols, merged):
    classes = {}
    for (rtype, name), (kind, value) in symbols.items():
        if (rtype, name) in merged:
            kind, value = merged[(rtype, name)]
        elif rtype == 'styleable' and '_android_' in name:
            # A framework attr dropped from the styleable reads the library's attr of that name.
            kind, value = merged.get((rtype, name.replace('_android_', '_')), (kind, value))
        classes.setdefault(rtype, []).append(
            '    public static %s %s = %s;' % (kind, name, value))
    body = ''.join('  public static final class %s {\n%s\n  }\n' % (rtype, '\n'.join(fields))
                   for rtype, fields in classes.items())
    path = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def main():
    main_aars = sorted(glob.glob(os.path.join(TARGET, 'aar', 'main', '*.aar')))
    names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(TARGET, 'aar', 'test', '*.aar')))
                 if os.path.basename(a) not in names]
    # The classes are unpacked again only when the set of AARs changes.
    stamp = os.path.join(TARGET, 'classes', '.aars')
    unpacked = '\n'.join(main_aars + test_aars)
    if not os.path.exists(stamp) or open(stamp).read() != unpacked:
        for aar in main_aars:
            unpack_classes(aar, os.path.join(TARGET, 'classes'))
        for aar in test_aars:
            unpack_classes(aar, os.path.join(TARGET, 'test-classes'))
        with open(stamp, 'w') as f:
            f.write(unpacked)

    macros = {}
    for aar in main_aars:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name.startswith('res/values') and name.endswith('.xml'):
                    text = z.read(name).decode('utf-8')
                    macros.update(re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', text))

    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    libraries = {}
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for aar in main_aars:
        dest = os.path.join(WORK, os.path.basename(aar)[:-4])
        copy_res(aar, dest, macros)
        with zipfile.ZipFile(aar) as z:
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            symbols = z.read('R.txt').decode('utf-8') if 'R.txt' in z.namelist() else ''
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(os.path.join(dest, 'res')):
            command += ['-S', os.path.join(dest, 'res')]
        if package != 'com.df.hdhub4u':
            libraries.setdefault(package, {}).update(read_symbols(symbols))
    os.makedirs(GEN, exist_ok=True)
    command += ['-I', FRAMEWORK, '-J', GEN, '--output-text-symbols', TARGET,
                '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    with open(os.path.join(TARGET, 'R.txt')) as f:
        merged = read_symbols(f.read())
    for package, symbols in libraries.items():
        if symbols:
            write_library_r(package, symbols, merged)
    sources = glob.glob(os.path.join(GEN, '**', '*.java'), recursive=True)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', os.path.join(TARGET, 'classes')]
                   + sources, check=True)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
            os.path.abspath('src/main/AndroidManifest.xml'),
            os.path.abspath(os.path.join(TARGET, 'resources.ap_')), 'com.df.hdhub4u'))


if __name__ == '__main__':
    main()
