"""Stand-in for XX-Net's launcher. Reads control_port and proxy_port from the config files the app
writes, listens on 127.0.0.1 on both, answers jwt_login, and ends when its standard input closes."""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', '..', 'data')


def port(module, key):
    with open(os.path.join(DATA, module, 'config.json')) as f:
        return json.load(f)[key]


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != '/module/x_tunnel/control/jwt_login':
            self.send_error(404)
            return
        try:
            login = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        except ValueError:
            login = None
        res = 'success' if isinstance(login, dict) and any(login.values()) else 'fail'
        print('jwt_login:', res, flush=True)
        body = json.dumps({'res': res}).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


for p in (port('launcher', 'control_port'), port('smart_router', 'proxy_port')):
    server = ThreadingHTTPServer(('127.0.0.1', p), Handler)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    print('listening on', p, flush=True)
sys.stdin.read()
