// Adds the fields of schema.json that the server does not know yet, and opens the classes to
// clients: the app queries these fields before anyone may have saved them, and PostgreSQL, unlike
// MongoDB, cannot query a column that does not exist. With no gift (or no gift's file) yet, it
// adds the gift catalogue of the live streams. Run by scripts/backend.sh once the server is up.
const config = require('./config.json');
const schema = require('./schema.json');

const everyone = { '*': true };
const classLevelPermissions = {
  find: everyone, count: everyone, get: everyone, create: everyone,
  update: everyone, delete: everyone, addField: everyone,
};

// Each gift's animation: one solid circle in its colour (Lottie JSON).
function animation([r, g, b]) {
  const fixed = k => ({ a: 0, k });
  return {
    v: '5.5.7', fr: 30, ip: 0, op: 30, w: 200, h: 200, nm: 'gift', ddd: 0, assets: [],
    layers: [{
      ddd: 0, ind: 1, ty: 4, nm: 'circle', sr: 1, ao: 0, ip: 0, op: 30, st: 0, bm: 0,
      ks: { o: fixed(100), r: fixed(0), p: fixed([100, 100, 0]), a: fixed([0, 0, 0]), s: fixed([100, 100, 100]) },
      shapes: [{
        ty: 'gr', nm: 'shape', it: [
          { ty: 'el', nm: 'ellipse', p: fixed([0, 0]), s: fixed([160, 160]) },
          { ty: 'fl', nm: 'fill', c: fixed([r, g, b, 1]), o: fixed(100) },
          { ty: 'tr', p: fixed([0, 0]), a: fixed([0, 0]), s: fixed([100, 100]), r: fixed(0), o: fixed(100) },
        ],
      }],
    }],
  };
}

const gifts = [
  { name: 'rose', credits: 10, colour: [0.9, 0.1, 0.2] },
  { name: 'heart', credits: 20, colour: [1, 0.4, 0.7] },
  { name: 'star', credits: 50, colour: [1, 0.8, 0.1] },
];

async function seedGifts(headers) {
  const { results } = await (await fetch(`${config.serverURL}/classes/Gift`, { headers })).json();
  // The rows are in the machine's database but the files beside this server: rows whose files
  // another checkout stored are made again.
  const found = await Promise.all(results.map(async gift => (await fetch(gift.file.url)).ok));
  if (results.length > 0 && found.every(Boolean)) {
    return;
  }
  for (const gift of results) {
    await fetch(`${config.serverURL}/classes/Gift/${gift.objectId}`, { method: 'DELETE', headers });
  }
  for (const gift of gifts) {
    const upload = await fetch(`${config.serverURL}/files/${gift.name}.json`, {
      method: 'POST', headers, body: JSON.stringify(animation(gift.colour)),
    });
    const file = await upload.json();
    const saved = await fetch(`${config.serverURL}/classes/Gift`, {
      method: 'POST', headers,
      body: JSON.stringify({ Credits: gift.credits, file: { __type: 'File', name: file.name } }),
    });
    if (!saved.ok) {
      throw new Error(`gift ${gift.name}: ${await saved.text()}`);
    }
  }
}

async function main() {
  const headers = {
    'X-Parse-Application-Id': config.appId,
    'X-Parse-Master-Key': config.masterKey,
    'Content-Type': 'application/json',
  };
  for (const [className, fields] of Object.entries(schema)) {
    const url = `${config.serverURL}/schemas/${className}`;
    const current = await fetch(url, { headers });
    const known = current.ok ? (await current.json()).fields : null;
    const missing = Object.fromEntries(Object.entries(fields).filter(([name]) => !known || !(name in known)));
    const response = await fetch(url, {
      method: known ? 'PUT' : 'POST',
      headers,
      body: JSON.stringify({ className, fields: missing, classLevelPermissions }),
    });
    if (!response.ok) {
      throw new Error(`${className}: ${await response.text()}`);
    }
  }
  await seedGifts(headers);
}

main().catch(error => {
  console.error(error.message);
  process.exit(1);
});
