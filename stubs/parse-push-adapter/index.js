/*
 * Stand-in for the push delivery service (Parse Server's push adapter; Firebase on Android), which
 * cannot be had here. It delivers nothing: each push Parse Server hands it is appended to a file,
 * one JSON object a line per receiving installation, with the installation's user (the recipient)
 * and the push's data. Option "file": that file's path.
 */
const fs = require('fs');
const path = require('path');

class RecordingPushAdapter {
  constructor(options = {}) {
    this.file = path.resolve(options.file || 'push-outbox.jsonl');
  }

  getValidPushTypes() {
    return ['android', 'ios'];
  }

  send(body, installations) {
    fs.mkdirSync(path.dirname(this.file), { recursive: true });
    const sentAt = new Date().toISOString();
    const lines = installations.map(installation => JSON.stringify({
      recipient: installation.user ? installation.user.objectId : null,
      installationId: installation.installationId,
      data: body.data,
      sentAt,
    }) + '\n');
    fs.appendFileSync(this.file, lines.join(''));
    return Promise.resolve(installations.map(installation => ({
      transmitted: true,
      device: { deviceType: installation.deviceType, deviceToken: installation.deviceToken },
    })));
  }
}

module.exports = RecordingPushAdapter;
