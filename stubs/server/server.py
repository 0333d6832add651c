# Stand-in for the news, statistics and update servers and for api.weibo.com / open.t.qq.com; not the real services.
"""Run from the repo root: python3 stubs/server/server.py [--cert PEM] [--key PEM]
HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443; routes by path on any host; data from stubs/server/data.json.
Control (any host, e.g. http://lib.wap.news.example/standin/log):
  GET /standin/log           JSON of what reached it: requests, stats (START/BACKGROUND/EXIT states and
                             request hits), likes (like/unlike with the new count), posts (weibo/tencent text,
                             pic), tokens (issued/refreshed/revoked)
  GET or POST /standin/reset clears the log, forgets tokens, reloads data.json (like counts)
"""
import argparse, html, json, os, re, ssl, struct, threading, time, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
LOCK = threading.RLock()
S = {}
GIF = bytes.fromhex('47494638396101000100800000ffffff00000021f90401000000002c00000000010001000002024401003b')


def reset():
	with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
		d = json.load(f)
	S.clear()
	S.update(d=d, items={i['id']: i for i in d['items']}, tokens={}, refresh={},
		log={'requests': [], 'stats': [], 'likes': [], 'posts': [], 'tokens': []})


def log(what, **e):
	e['time'] = time.time()
	S['log'][what].append(e)


def item(i):
	d, n = S['d'], i['id']
	return {'newsID': n, 'title': i['title'], 'images': [{'type': t, 'url': d['image_url'] % (n, t)} for t in range(3)],
		'share': {'url': d['share_url'] % n, 'title': i['title'], 'content': i['text']},
		'userFavourite': {'totalCount': i['likes']}, 'tags': [{'title': t} for t in i['tags']]}


def page(lst, q):
	p = int(q.get('page') or 0)
	return [item(i) for i in lst[p * 10:p * 10 + 10]]


def png(w, h, rgb):
	ch = lambda t, b: struct.pack('>I', len(b)) + t + b + struct.pack('>I', zlib.crc32(t + b))
	return (b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
		+ ch(b'IDAT', zlib.compress((b'\0' + bytes(rgb) * w) * h)) + ch(b'IEND', b''))


def article(i, next_title):
	e = html.escape
	rec = [x for x in S['d']['items'] if x is not i and set(x['tags']) & set(i['tags'])]
	rec = (rec + [x for x in S['d']['items'] if x is not i and x not in rec])[:3]
	# the news id starts at character 32 of the goto link, as MyWebViewActivity reads it
	links = ''.join('<li><a href="app://goto/news?t=1&index=%d&nid=%s">%s</a></li>' % (k, x['id'], e(x['title']))
		for k, x in enumerate(rec))
	nxt = '下一篇：' + e(next_title) if next_title else '下一篇'
	return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
		'<title>%s</title><script>function loadReset(){document.getElementById("next").innerHTML="%s";}</script>'
		'</head><body><h1>%s</h1><p>%s</p><img src="%s" width="100%%"><p>%s</p><p>赞 %d</p><h3>热门推荐</h3>'
		'<ul>%s</ul><p><a id="next" href="app://pullUp">%s</a></p></body></html>') % (
		e(i['title']), nxt, e(i['title']), e(' '.join(i['tags'])), S['d']['image_url'] % (i['id'], 0),
		e(i['text']), i['likes'], links, nxt)


def multipart(b, ctype):
	m = re.search(r'boundary="?([^";]+)', ctype)
	bd = m.group(1).encode() if m else b[2:b.find(b'\r\n')]
	f, files = {}, {}
	for part in b.split(b'--' + bd)[1:]:
		h, sep, v = part.partition(b'\r\n\r\n')
		n = re.search(rb'name="([^"]*)"', h, re.I)
		if sep and n:
			if b'filename=' in h.lower():
				files[n.group(1).decode()] = v.rstrip(b'\r\n')
			else:
				f[n.group(1).decode()] = v[:-2].decode('utf-8', 'replace')
	return f, files


def token(site, q):
	t = S['tokens'].get(q.get('access_token'))
	return t if t and t['site'] == site and not t['revoked'] else None


def issue(site, event='issued'):
	u = S['d'][site]
	tok = uuid.uuid4().hex
	S['tokens'][tok] = {'site': site, 'revoked': False}
	log('tokens', site=site, event=event, token=tok)
	return tok, u


def authorize(site, q):
	if not q.get('redirect_uri'):
		return 400, {'error': 'redirect_uri missing', 'error_code': 21323}
	tok, u = issue(site)
	p = [('access_token', tok), ('expires_in', u['expires_in'])]
	if site == 'weibo':
		p.append(('uid', u['uid']))
	else:
		ref = uuid.uuid4().hex
		S['refresh'][ref] = True
		p += [('openid', u['openid']), ('openkey', u['openkey']), ('refresh_token', ref)]
	return 302, '', {'Location': q['redirect_uri'] + '#' + '&'.join('%s=%s' % kv for kv in p)}


def weibo_user():
	u = S['d']['weibo']
	return {'id': int(u['uid']), 'screen_name': u['screen_name'], 'profile_image_url': 'http://lib.wap.news.example/img/weibo_%s.png' % u['uid']}


def weibo(path, q, files):
	t = token('weibo', q)
	if not t:
		return {'error': 'invalid_access_token', 'error_code': 21332, 'request': path}
	if path.endswith('end_session.json'):
		t['revoked'] = True
		log('tokens', site='weibo', event='revoked', token=q['access_token'])
		return weibo_user()
	if path.endswith('users/show.json'):
		return weibo_user()
	if not q.get('status'):
		return {'error': 'miss required parameter (status)', 'error_code': 10016, 'request': path}
	pic = files.get('pic', b'')
	log('posts', site='weibo', api=path, status=q['status'], pic=bool(pic), pic_bytes=len(pic), token=q['access_token'])
	return {'created_at': time.strftime('%a %b %d %H:%M:%S +0800 %Y'), 'id': len(S['log']['posts']),
		'text': q['status']}


def tencent(path, q, files):
	u = S['d']['tencent']
	if path.endswith('access_token'):
		if not S['refresh'].get(q.get('refresh_token')):
			return 'errorCode=41003&errorMsg=refresh_token invalid'
		tok = issue('tencent', 'refreshed')[0]
		return 'access_token=%s&expires_in=%s&refresh_token=%s&openid=%s&openkey=%s' % (
			tok, u['expires_in'], q['refresh_token'], u['openid'], u['openkey'])
	if not token('tencent', q):
		return {'ret': 3, 'errcode': 37, 'msg': 'access_token invalid', 'data': None}
	if path.endswith('user/info'):
		return {'ret': 0, 'errcode': 0, 'msg': 'ok', 'data': {'name': u['name'], 'nick': u['nick'], 'openid': u['openid']}}
	pic = b''.join(files.values())
	log('posts', site='tencent', api=path, status=q.get('content', ''), pic=bool(pic), pic_bytes=len(pic),
		token=q['access_token'])
	return {'ret': 0, 'errcode': 0, 'msg': 'ok', 'data': {'id': str(len(S['log']['posts'])), 'time': int(time.time())}}


def news(name, q):
	d, items = S['d'], S['d']['items']
	i = S['items'].get(q.get('id'))
	if name == 'tip_fruit_selected':
		r = {'news': page(items, q)}
		if not int(q.get('page') or 0):
			r['topicNews'] = [item(S['items'][n]) for n in d['topics']]
		return r
	if name in ('tip_rank_week', 'tip_rank_month'):
		return {'news': [item(S['items'][n]) for n in d['ranks'][name[9:]]]}
	if name == 'tip_show_lable':
		return {'tags': [{'title': c} for c in d['channels']]}
	if name == 'tip_lable_list':
		return {'news': page([x for x in items if q.get('lable_name') in x['tags']], q)}
	if name == 'tip_seach':
		k = q.get('kword', '').strip().lower()
		hit = [x for x in items if k and (k in x['title'].lower() or k in x['text'] or k in x['tags'])]
		return {'news': page(hit, q), 'totalCount': len(hit)}
	if name == 'tip_version':
		return d['version']
	if not i:
		return 404, {'error': 'no such news'}
	if name == 'tip_article_content':
		return 200, article(i, q.get('next_title', '')), 'text/html; charset=utf-8'
	if name == 'tip_single_news':
		return {'news': item(i)}
	if name in ('tip_hit', 'tip_hit_reduce'):
		i['likes'] = max(0, i['likes'] + (1 if name == 'tip_hit' else -1))
		log('likes', id=i['id'], action='like' if name == 'tip_hit' else 'unlike', count=i['likes'])
		return {'result': 'ok', 'newsID': i['id'], 'totalCount': i['likes']}
	return 404, {'error': 'unknown'}


def route(h, path, q, raw, files):
	m = re.match(r'/ipj/tip_fruit/(\w+)/index\.php$', path)
	if m:
		return news(m.group(1), q)
	if path == '/standin/log':
		return S['log']
	if path == '/standin/reset':
		reset()
		return {'reset': True}
	if path in ('/oauth2/authorize', '/cgi-bin/oauth2/authorize'):
		return authorize('weibo' if path[1] == 'o' else 'tencent', q)
	if path in ('/oauth2/default.html', '/oauth/tqq'):
		return 200, '<html><body>signed in</body></html>', 'text/html; charset=utf-8'
	if path.startswith('/2/'):
		return weibo(path, q, files)
	if path.startswith(('/api/', '/cgi-bin/oauth2/access_token')):
		return tencent(path, q, files)
	if path == '/app_stat.gif':
		log('stats', kind='state', state={'1': 'START', '2': 'BACKGROUND', '3': 'EXIT'}.get(q.get('stat'), q.get('stat')),
			sys=q.get('sys'), vs=q.get('vs'), imei=q.get('UserIMEI'), osname=q.get('osname'), type=q.get('type'))
		return 200, GIF, 'image/gif'
	if path == '/pvhitzol.gif':
		m = re.search(r'[?&]url=(.*?)&ref=', raw)
		log('stats', kind='request', url=m and m.group(1), t=q.get('t'), imei=q.get('UserIMEI'))
		return 200, GIF, 'image/gif'
	if path.endswith(('.png', '.jpg')):
		c = zlib.crc32((h.headers.get('Host', '') + path).encode())
		return 200, png(160, 120, (c >> 16 & 255, c >> 8 & 255, c & 255)), 'image/png'
	m = re.match(r'/share/(\w+)\.html$', path)
	if m and m.group(1) in S['items']:
		return 200, article(S['items'][m.group(1)], ''), 'text/html; charset=utf-8'
	if path.startswith('/download/'):
		return 200, b'stand-in package', 'application/vnd.android.package-archive'
	return 404, {'error': 'not found', 'path': path}


class Handler(BaseHTTPRequestHandler):
	def parse_request(self):
		# the statistics address carries a raw space (osname), which the request line splits on
		w = self.raw_requestline.split()
		if len(w) > 3:
			self.raw_requestline = b' '.join([w[0], b'%20'.join(w[1:-1]), w[-1]]) + b'\r\n'
		return super().parse_request()

	def body(self):
		if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
			b = b''
			while True:
				n = int(self.rfile.readline().split(b';')[0], 16)
				if not n:
					self.rfile.readline()
					return b
				b += self.rfile.read(n)
				self.rfile.readline()
		return self.rfile.read(int(self.headers.get('Content-Length') or 0))

	def handle_any(self):
		raw = self.path.encode('latin-1').decode('utf-8', 'replace')
		u = urlsplit(raw)
		q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
		files = {}
		if self.command == 'POST':
			b, ct = self.body(), self.headers.get('Content-Type', '')
			if 'multipart' in ct or b.startswith(b'--'):
				f, files = multipart(b, ct)
				q.update(f)
			else:
				q.update({k: v[0] for k, v in parse_qs(b.decode('utf-8', 'replace'), keep_blank_values=True).items()})
		with LOCK:
			if not u.path.startswith('/standin/'):
				S['log']['requests'].append('%s %s%s' % (self.command, self.headers.get('Host', ''), raw))
			r = route(self, u.path, q, raw, files)
			r = r if isinstance(r, tuple) else (200, r)
			code, out, hdr = r[0], r[1], r[2] if len(r) > 2 else 'text/plain; charset=utf-8'
			if isinstance(out, (dict, list)):
				out, hdr = json.dumps(out).encode(), 'application/json; charset=utf-8'
		out = out.encode('utf-8') if isinstance(out, str) else out
		self.send_response(code)
		for k, v in (hdr.items() if isinstance(hdr, dict) else [('Content-Type', hdr)]):
			self.send_header(k, v)
		self.send_header('Content-Length', str(len(out)))
		self.end_headers()
		self.wfile.write(out)

	do_GET = do_POST = handle_any


def main():
	a = argparse.ArgumentParser(description='stand-in server')
	a.add_argument('--cert', default=os.path.join(ROOT, 'target/stub-keys/cert.pem'))
	a.add_argument('--key', default=os.path.join(ROOT, 'target/stub-keys/key.pem'))
	a = a.parse_args()
	reset()
	http = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
	https = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
	ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	ctx.load_cert_chain(a.cert, a.key)
	https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
	threading.Thread(target=https.serve_forever, daemon=True).start()
	print('stand-in server ready on 127.0.0.1:80 and :443', flush=True)
	http.serve_forever()


if __name__ == '__main__':
	main()
