#!/usr/bin/env python3
"""Stand-in for the servers the app talks to and that can't be had here, reached as the app's HTTP proxy.

It stands in for: the open bus API (openapi.tago.go.kr: arrival terminals from a departure terminal,
arrival predictions), the express-bus homepage (exp.t-money.co.kr: arrivals JSON, arrival-terminal select
page), the app's own DB download server (ExpressBusConfig.DB_URL / DB_URL_BACKUP: info.zip holding an
info.db built from the data) and the push-token registry (push-registry.example). Every answer is worked
out from busdata.json beside this file, the request's parameters and the current time.

Usage: python3 stubs/standin_server.py [port]   (default 8089; the JVM gets -Dhttp.proxyHost/-Dhttp.proxyPort)
"""
import datetime
import io
import json
import os
import sqlite3
import sys
import tempfile
import zipfile
from html import escape as esc
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'busdata.json'), encoding='utf-8'))
TERMINALS = {t[0]: t for t in DATA['terminals']}
REGISTRATIONS = []
XML = 'text/xml; charset=UTF-8'


def info_zip():
    """info.db with InfoDbHelper's tables (master: regions, detail: terminals), zipped."""
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, 'info.db')
        db = sqlite3.connect(path)
        db.execute('CREATE TABLE master ( code TEXT, name TEXT, PRIMARY KEY(code))')
        db.execute('CREATE TABLE detail ( terminalCode TEXT, nameKor TEXT, nameEng TEXT, latX NUMERIC, longY NUMERIC,'
                   ' addressType TEXT, address TEXT, terminalType TEXT, PRIMARY KEY(terminalCode))')
        db.execute("CREATE TABLE Warning ( 'warning'\tTEXT)")
        db.executemany('INSERT INTO master VALUES (?, ?)', DATA['regions'])
        db.executemany('INSERT INTO detail VALUES (?, ?, ?, ?, ?, ?, ?, ?)', DATA['terminals'])
        db.execute('PRAGMA user_version = 1')
        db.commit()
        db.close()
        out = io.BytesIO()
        with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
            z.write(path, 'info.db')
        return out.getvalue()


def upcoming(dep, arr, company='', limit=8):
    """The next buses of the routes from dep to arr that have not arrived yet, by the current time."""
    now = datetime.datetime.now().replace(second=0, microsecond=0)
    buses = []
    for r in DATA['routes']:
        if r['from'] != dep or r['to'] != arr or (company and r['company'] != company):
            continue
        for day in (-1, 0, 1):
            base = now.replace(hour=0, minute=0) + datetime.timedelta(days=day)
            h, m = map(int, r['first'].split(':'))
            t = base + datetime.timedelta(hours=h, minutes=m)
            h, m = map(int, r['last'].split(':'))
            last = base + datetime.timedelta(hours=h, minutes=m)
            seq = 1
            while t <= last:
                arrive = t + datetime.timedelta(minutes=r['minutes'])
                if arrive > now:
                    left = int((arrive - now).total_seconds() // 60)
                    done = max(0, int((now - t).total_seconds() // 60))
                    status = '출발 전' if t > now else '운행중 (%d%%)' % (100 * done // r['minutes'])
                    buses.append(dict(route=r, dep=t, arrive=arrive, left=left, status=status, seq=seq))
                t += datetime.timedelta(minutes=r['every'])
                seq += 1
    buses.sort(key=lambda b: b['arrive'])
    return buses[:limit]


def api_xml(code, items):
    body = ''.join('<item>%s</item>' % ''.join('<%s>%s</%s>' % (k, esc(str(v)), k) for k, v in item) for item in items)
    msg = 'NORMAL SERVICE.' if code == '00' else 'INVALID_REQUEST_PARAMETER_ERROR.'
    return ('<?xml version="1.0" encoding="UTF-8" standalone="yes"?><response><header><resultCode>%s</resultCode>'
            '<resultMsg>%s</resultMsg></header><body><items>%s</items><numOfRows>%d</numOfRows><pageNo>1</pageNo>'
            '<totalCount>%d</totalCount></body></response>' % (code, msg, body, len(items), len(items)))


def arrival_terminals(dep):
    return sorted({r['to'] for r in DATA['routes'] if r['from'] == dep})


def select_page(loc, fr):
    def select(name, options, chosen):
        return '<select name="%s">%s</select>' % (name, ''.join(
            '<option value="%s"%s>[%s] %s</option>' % (c, ' selected' if c == chosen else '', c, esc(n)) for c, n in options))
    regions = [tuple(r) for r in DATA['regions']]
    terminals = [(t[0], t[1]) for t in DATA['terminals'] if t[0].startswith(loc)]
    arrivals = [(c, TERMINALS[c][1]) for c in arrival_terminals(fr)]
    return ('<html><head><meta charset="UTF-8"><title>도착 정보</title></head><body><form>%s%s%s</form></body></html>'
            % (select('locCod', regions, loc), select('frTerCod', terminals, fr), select('toTerCod', arrivals, '')))


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, ctype='text/plain; charset=UTF-8'):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, params):
        url = urlsplit(self.path)
        path = url.path
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        q.update(params)
        if path.endswith('/info.zip'):
            return self.answer(200, info_zip(), 'application/zip')
        if path.endswith('/getArrTmnFromDepTmn'):
            dep = q.get('depTmnCd', '')
            if dep not in TERMINALS:
                return self.answer(200, api_xml('10', []), XML)
            items = [[('arrTmnCd', c), ('arrTmnNm', TERMINALS[c][1])] for c in arrival_terminals(dep)]
            return self.answer(200, api_xml('00', items), XML)
        if path.endswith('/getExpBusArrPrdtInfo'):
            dep, arr = q.get('depTmnCd', ''), q.get('arrTmnCd', '')
            if dep not in TERMINALS or arr not in TERMINALS:
                return self.answer(200, api_xml('10', []), XML)
            items = [[('depTmnNm', TERMINALS[dep][1]), ('arrTmnNm', TERMINALS[arr][1]), ('depTm', b['dep'].strftime('%H:%M')),
                      ('corpNm', DATA['companies'][b['route']['company']][0]), ('arrPrdtTm', b['arrive'].strftime('%H:%M')),
                      ('rmnTm', '%d분' % b['left']), ('curLocNm', b['status']), ('busGrdNm', b['route']['grade'])]
                     for b in upcoming(dep, arr)]
            return self.answer(200, api_xml('00', items), XML)
        if path.endswith('/getTerminalArrivalInfoListJson.do'):
            dep, arr = q.get('frTerCod', ''), q.get('sTerminal', '')
            if dep not in TERMINALS or arr not in TERMINALS:
                return self.answer(400, 'unknown terminal')
            rows = []
            for b in upcoming(dep, arr, q.get('sCorporation', '')):
                r, (kor, eng) = b['route'], DATA['companies'][b['route']['company']]
                rows.append(dict(corCod=r['company'], linCod=r['line'], frTerNam=TERMINALS[dep][1], frTerEnm=TERMINALS[dep][2],
                                 timTim=b['dep'].strftime('%H:%M'), cno='%s-%02d' % (r['line'][-3:], b['seq']), corPnm=kor,
                                 corEnm=eng, rwnHhTim=b['arrive'].strftime('%H:%M'), rwnTim='%d분' % b['left'], drsCod=r['to'],
                                 stgNam=b['status'], elgNam='Waiting' if b['status'] == '출발 전' else 'Departed',
                                 seqFlg=str(b['seq']), rwnHhTim1=b['arrive'].strftime('%H:%M'), busCodNam=r['grade']))
            return self.answer(200, json.dumps(rows, ensure_ascii=False), 'application/json; charset=UTF-8')
        if path.endswith('/getTerminalArrivalInfoListC.do'):
            return self.answer(200, select_page(q.get('locCod', ''), q.get('frTerCod', '')), 'text/html; charset=UTF-8')
        if path.endswith('/fcm_common_reg.php'):
            if not params.get('region') or not params.get('fcm_id'):
                return self.answer(400, 'region and fcm_id are required')
            REGISTRATIONS.append((params['region'], params['fcm_id']))
            sys.stderr.write('push registry: region=%s fcm_id=%s\n' % (params['region'], params['fcm_id']))
            return self.answer(200, 'OK %d' % len(REGISTRATIONS))
        return self.answer(404, 'not found')

    def do_GET(self):
        self.route({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        self.route({k: v[0] for k, v in parse_qs(body).items()})


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print('stand-in servers on 127.0.0.1:%d' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
