"""Stand-in for the app's server: python3 host_server.py FOLDER PORT.
A GET answers with the file at that path under FOLDER (404 when there is none); a POST is printed,
path and body, and answered {"status":1}."""
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FOLDER = sys.argv[1]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = os.path.join(FOLDER, self.path.split('?')[0].lstrip('/'))
        if not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            self.answer(f.read())

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        print('POST', self.path, body.decode('utf-8', 'replace'), flush=True)
        self.answer(b'{"status":1}')

    def answer(self, body):
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


print('serving', FOLDER, 'on port', sys.argv[2], flush=True)
ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2])), Handler).serve_forever()
