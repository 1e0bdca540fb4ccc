#!/usr/bin/env python3
"""Writes res/values/public.xml: pins every resource that res/ defines to the id R.java of the sources gives it,
and res/values/ids.xml: declares the ids that layouts create with @+id, as aapt wants for public ids.
Run it after adding a resource (python3 .ci/public.py); .ci/aapt.sh checks the result at each build."""
import os, re

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
r_java = open(os.path.join(root, 'src/main/java/com/example/android/notepad/R.java')).read()
ids, kind = {}, None
for line in r_java.splitlines():
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'public static final int (\w+) = (\d+);', line)
    if m:
        ids[(kind, m.group(1))] = int(m.group(2))

defined, layout_ids, value_ids = set(), set(), set()
res = os.path.join(root, 'res')
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer',
              'plurals': 'plurals', 'style': 'style', 'string-array': 'array', 'integer-array': 'array', 'array': 'array'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, errors='ignore').read() if name.endswith('.xml') else ''
        for m in re.finditer(r'@\+id/(\w+)', text):
            layout_ids.add(m.group(1))
        if kind == 'values':
            if name in ('public.xml', 'ids.xml'):
                continue
            for m in re.finditer(r'<([\w-]+)\s+[^>]*?name="([\w.]+)"', text):
                tag, n = m.groups()
                if tag == 'item':
                    t = re.search(r'type="(\w+)"', m.group(0))
                    tag = t.group(1) if t else None
                if tag == 'id':
                    value_ids.add(n)
                if tag in value_tags or tag == 'id':
                    defined.add((value_tags.get(tag, tag), n.replace('.', '_')))
        else:
            defined.add((kind, name.split('.')[0]))

new_ids = sorted(layout_ids - value_ids)
defined |= {('id', n) for n in new_ids}
ids_xml = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by .ci/public.py: the ids layouts create. -->', '<resources>']
ids_xml += ['    <item type="id" name="%s"/>' % n for n in new_ids] + ['</resources>']
open(os.path.join(res, 'values', 'ids.xml'), 'w').write('\n'.join(ids_xml) + '\n')

out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by .ci/public.py from R.java: do not edit by hand. -->',
       '<resources>']
for (kind, name) in sorted(defined & set(ids)):
    out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
out.append('</resources>')
open(os.path.join(res, 'values', 'public.xml'), 'w').write('\n'.join(out) + '\n')
