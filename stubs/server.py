#!/usr/bin/env python3
"""Stand-in for the app's server, which can't be had here: the API that ApiService calls, in
memory, Python 3 standard library only. It prints each verification code instead of mailing it,
and answers a plain word for an IP's place.

    python3 stubs/server.py [port] [data file]     (defaults: 8080, stubs/data.json)

The data file holds the announcements, notifications and versions."""
import json, os, random, re, secrets, sys, threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
EMAIL = re.compile(r'[^@\s]+@[^@\s]+\.[^@\s]+')
TIME = '%Y-%m-%d %H:%M:%S'
codes, users, tokens, checkins = {}, {}, {}, []  # e-mail: code, e-mail: user, token: user, all check-ins
lock = threading.Lock()


class Refused(Exception):
    pass


def now():
    return datetime.now().strftime(TIME)


def check_email(email, message):
    if not email or not EMAIL.fullmatch(email):
        raise Refused(message)


def profile(user):
    since = datetime.strptime(user['last_checkin'] or user['created_at'], TIME)
    return {**{k: v for k, v in user.items() if k != 'password'}, 'days_without_checkin': (datetime.now() - since).days}


def place(ip, user, body):
    """Records where the user is now: the client's IP, the location sent and its coordinates."""
    lat, lon = body.get('latitude'), body.get('longitude')
    gps = body.get('location') or (f'{lat:.4f}, {lon:.4f}' if lat is not None and lon is not None else None)
    user.update(last_ip=ip, ip_location='本机' if ip.startswith('127.') else '未知', last_location=gps,
                last_latitude=lat, last_longitude=lon)
    return gps


def send_code(ip, user, body, query):
    check_email(body.get('email'), '邮箱格式不正确')
    if not body.get('captcha_token'):
        raise Refused('请先完成滑块验证')
    codes[body['email']] = code = f'{random.randrange(10 ** 6):06d}'
    print(f'verification code for {body["email"]}: {code}', flush=True)


def register(ip, user, body, query):
    email = body.get('email')
    if not body.get('code') or codes.get(email) != body['code']:
        raise Refused('验证码错误')
    if email in users:
        raise Refused('该邮箱已注册')
    if len(body.get('password') or '') < 6:
        raise Refused('密码至少6位')
    del codes[email]
    user = users[email] = dict(id=len(users) + 1, email=email, password=body['password'], nickname=body.get('nickname'),
                               emergency_email=None, emergency_description=None, last_checkin=None, last_ip=None,
                               last_location=None, ip_location=None, last_latitude=None, last_longitude=None,
                               created_at=now())
    token = secrets.token_hex(16)
    tokens[token] = user
    return {'token': token, 'user': profile(user)}


def update_profile(ip, user, body, query):
    if body.get('emergency_email') is not None:
        check_email(body['emergency_email'], '紧急联系人邮箱格式不正确')
    user.update({k: body[k] for k in ('nickname', 'emergency_email', 'emergency_description') if body.get(k) is not None})
    return profile(user)


def update_location(ip, user, body, query):
    gps = place(ip, user, body)
    return {'ip': ip, 'ip_location': user['ip_location'], 'gps_location': gps,
            'latitude': body.get('latitude'), 'longitude': body.get('longitude')}


def checkin(ip, user, body, query):
    gps = place(ip, user, body)
    user['last_checkin'] = now()
    checkins.append({'id': len(checkins) + 1, 'user_id': user['id'], 'ip': ip, 'location': gps,
                     'latitude': body.get('latitude'), 'longitude': body.get('longitude'), 'created_at': user['last_checkin']})
    return {'checkin_time': user['last_checkin'], 'ip': ip, 'location': gps, 'ip_location': user['ip_location']}


def history(ip, user, body, query):
    page, size = int(query.get('page', 1)), int(query.get('page_size', 20))
    mine = [c for c in reversed(checkins) if c['user_id'] == user['id']]
    return {'list': mine[(page - 1) * size:page * size], 'total': len(mine), 'page': page, 'page_size': size}


def check_version(ip, user, body, query):
    newest = max(DATA['versions'], key=lambda v: v['version_code'], default=None)
    has_update = newest is not None and newest['version_code'] > int(query.get('version_code', 0))
    return {'has_update': has_update, 'version': newest if has_update else None}


ROUTES = {
    ('POST', '/api/auth/send-code'): send_code,
    ('POST', '/api/auth/register'): register,
    ('GET', '/api/user/profile'): lambda ip, user, body, query: profile(user),
    ('PUT', '/api/user/profile'): update_profile,
    ('POST', '/api/user/location'): update_location,
    ('POST', '/api/checkin'): checkin,
    ('GET', '/api/checkin/history'): history,
    ('GET', '/api/announcement/latest'): lambda *_: max(DATA['announcements'], key=lambda a: a['id'], default=None),
    ('GET', '/api/notifications'): lambda *_: DATA['notifications'],
    ('GET', '/api/version/check'): check_version,
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, success, message, data=None):
        body = json.dumps({'success': success, 'message': message, 'data': data}, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def serve(self):
        url = urlparse(self.path)
        route = ROUTES.get((self.command, url.path))
        if route is None:
            return self.answer(404, False, '接口不存在')
        body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        with lock:
            user = tokens.get(self.headers.get('Authorization', '').removeprefix('Bearer '))
            if user is None and not url.path.startswith('/api/auth/'):
                return self.answer(401, False, '请先登录')
            try:
                data = route(self.client_address[0], user, body, {k: v[0] for k, v in parse_qs(url.query).items()})
            except Refused as refusal:
                return self.answer(200, False, str(refusal))
        self.answer(200, True, '成功', data)

    do_GET = do_POST = do_PUT = serve


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    print(f'listening on http://127.0.0.1:{PORT}/', flush=True)
    server.serve_forever()
