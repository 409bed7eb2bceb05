#!/usr/bin/env python3
"""Build step (generate-sources): puts each androidx AAR's classes on the class path and
compiles the app's resources with the AARs' ones through Debian's aapt.

Usage: android_resources.py <target dir> <framework-res.apk>
Reads <target>/aar-main.txt and <target>/aar-test.txt, written by maven-dependency-plugin.
Writes R.java under <target>/generated-sources/r and the resource apk <target>/resources.ap_.
"""
import os, re, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
root = os.path.dirname(target)


def aars(name):
    with open(os.path.join(target, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_classes(aar, dest):
    os.makedirs(dest, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    for member in jar.namelist():
                        if member.endswith('.class') and not member.startswith('META-INF/'):
                            jar.extract(member, dest)


def unpack_resources(aar):
    """Returns (res dir, package) of an AAR that has resources, else None."""
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'R.txt' not in names or not z.read('R.txt').strip():
            return None
        package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        dest = os.path.join(target, 'aar', os.path.basename(aar)[:-4])
        for entry in names:
            if entry.startswith('res/') and not entry.endswith('/'):
                data = z.read(entry)
                if entry.startswith('res/values'):
                    # aapt1 rejects <id name="x"/> inside <resources>
                    data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                path = os.path.join(dest, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(data)
    return os.path.join(dest, 'res'), package


main = aars('aar-main.txt')
for aar in main:
    unpack_classes(aar, os.path.join(target, 'classes'))
for aar in aars('aar-test.txt'):
    if aar not in main:
        unpack_classes(aar, os.path.join(target, 'test-classes'))

libraries = [r for r in map(unpack_resources, main) if r]
gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(root, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(root, 'src/main/res')]
for res, _ in libraries:
    if os.path.isdir(res):
        command += ['-S', res]
assets = os.path.join(root, 'src/main/assets')
if os.path.isdir(assets):
    command += ['-A', assets]
command += ['-I', framework, '--extra-packages', ':'.join(sorted({p for _, p in libraries})),
            '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(command, check=True)
