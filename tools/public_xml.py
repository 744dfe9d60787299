#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and values/ids.xml) from the given R class.

Every resource that src/main/res defines is pinned to its number in
com.zenrerio.module.padbot.R, so the package aapt builds matches the R the code
is compiled against. Ids that only a layout or menu declares with @+id go into
ids.xml as well, since aapt refuses a public entry for them otherwise.
Run from the project root: python3 tools/public_xml.py
"""
import os
import re

R_JAVA = 'src/main/java/com/zenrerio/module/padbot/R.java'
RES = 'src/main/res'
VALUE_TYPES = ('string', 'color', 'dimen', 'style', 'integer', 'bool', 'attr', 'array', 'id')


def r_numbers():
    numbers, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            numbers[(kind, m.group(1))] = int(m.group(2))
    return numbers


def defined_and_ids():
    defined, ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            if name in ('public.xml', 'ids.xml'):
                continue
            path = os.path.join(RES, folder, name)
            if kind != 'values':
                defined.add((kind, name.split('.')[0]))
            if not name.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            ids.update(re.findall(r'@\+id/(\w+)', text))
            if kind == 'values':
                for tag, res_name in re.findall(r'<(\w+(?:-\w+)?)\s+name="([\w.]+)"', text):
                    if tag in ('string-array', 'integer-array', 'array'):
                        tag = 'array'
                    if tag == 'item':
                        continue
                    if tag in VALUE_TYPES:
                        defined.add((tag, res_name.replace('.', '_')))
                        if tag == 'style':
                            defined.add((tag, res_name))
                for res_name in re.findall(r'<attr\s+name="(\w+)"', text):
                    defined.add(('attr', res_name))
                for item_type, res_name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                    defined.add((item_type, res_name))
    return defined, ids


def main():
    numbers = r_numbers()
    defined, ids = defined_and_ids()
    with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(ids):
            if ('id', name) in numbers:
                out.write('    <item type="id" name="%s"/>\n' % name)
        out.write('</resources>\n')
    defined.update(('id', name) for name in ids)
    entries = sorted((number, kind, name) for (kind, name), number in numbers.items()
                     if (kind, name) in defined)
    styles = {name.replace('.', '_'): name for kind, name in defined if kind == 'style'}
    with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for number, kind, name in entries:
            if kind == 'style':
                name = styles.get(name, name)
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, number))
        out.write('</resources>\n')
    missing = sorted(set(defined) - set(numbers) - {('style', n) for n in styles.values()})
    for kind, name in missing:
        print('not in R (gets a free number): %s/%s' % (kind, name))


if __name__ == '__main__':
    main()
