/*
 * Stand-in for a mail service (Parse Server's emailAdapter), which cannot be had here. It sends
 * nothing: each message it is given is appended to a file, one JSON object a line, where a test
 * or a person can read who was sent which link. Option "file": that file's path.
 */
const fs = require('fs');
const path = require('path');

class RecordingMailAdapter {
  constructor(options = {}) {
    this.file = path.resolve(options.file || 'mail-outbox.jsonl');
  }

  record(message) {
    fs.mkdirSync(path.dirname(this.file), { recursive: true });
    fs.appendFileSync(this.file, JSON.stringify({ ...message, sentAt: new Date().toISOString() }) + '\n');
    return Promise.resolve();
  }

  sendMail({ to, subject, text }) {
    return this.record({ kind: 'mail', to, subject, text });
  }

  sendPasswordResetEmail({ link, appName, user }) {
    return this.record({ kind: 'passwordReset', to: user.get('email'), appName, link });
  }

  sendVerificationEmail({ link, appName, user }) {
    return this.record({ kind: 'verification', to: user.get('email'), appName, link });
  }
}

module.exports = RecordingMailAdapter;
