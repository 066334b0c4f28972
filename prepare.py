#!/usr/bin/env python3
"""Maven runs this first (see pom.xml), with the path of mvn: it fetches the libraries that
android-deps.txt lists (the rows after [test] are the tests' own), puts their classes into
target/classes or target/test-classes, makes the R classes and the resources with aapt, and tells
Robolectric where those are."""
import io, os, re, subprocess, sys, zipfile

T = os.path.abspath('target')
RES = T + '/deps/res'
rows, dest = [], T + '/classes'
for line in open('android-deps.txt').read().split():
    if line == '[test]':
        dest = T + '/test-classes'
    else:
        rows.append(line.split(':') + [dest])


def unpack(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        z.extractall(dest, [n for n in z.namelist() if not re.match('META-INF/versions/|module-info', n)])


packages = []
fresh = not os.path.exists(T + '/deps/lib')  # the classes and resources are unpacked once, with the fetch
if fresh:
    os.makedirs(T + '/deps', exist_ok=True)
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>'
                   '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v, t, _ in rows)
    with open(T + '/deps/pom.xml', 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>deps</groupId><artifactId>deps</artifactId>'
                f'<version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run([sys.argv[1], '-q', '-f', T + '/deps/pom.xml', '-DoutputDirectory=lib',
                    'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies'], check=True)
for g, a, v, t, dest in rows:
    path = f'{T}/deps/lib/{a}-{v}.{t}'
    if t == 'jar':
        if fresh:
            unpack(open(path, 'rb').read(), dest)
        continue
    with zipfile.ZipFile(path) as z:
        packages.append(re.search('package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))
        for n in z.namelist() if fresh else []:
            if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n):
                unpack(z.read(n), dest)
            elif n.startswith('res/') and not n.endswith('/'):
                data = z.read(n)
                if n.endswith('.xml'):  # aapt2's forms that Debian's aapt (v1) can't read
                    data = re.sub(rb'\s*android:lStar="[^"]*"|<attr name="android:lStar"\s*/>', b'', data.replace(b'<id name=', b'<item type="id" name='))
                os.makedirs(os.path.dirname(f'{RES}/{g}.{a}/{n}'), exist_ok=True)
                with open(f'{RES}/{g}.{a}/{n}', 'wb') as f:
                    f.write(data)

os.makedirs(T + '/generated-sources/r', exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
                '-M', 'src/main/AndroidManifest.xml', '-I', '/usr/share/android-framework-res/framework-res.apk',
                '-S', 'src/main/res', *[x for d in sorted(os.listdir(RES)) for x in ('-S', f'{RES}/{d}/res')],
                '-J', T + '/generated-sources/r', '-F', T + '/resources.apk',
                '--extra-packages', ':'.join(sorted(set(packages)))], check=True)
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
with open(T + '/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_resource_apk={T}/resources.apk\nandroid_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
            f'android_merged_assets={T}/assets\nandroid_custom_package=com.lanmerio.cn\n')
