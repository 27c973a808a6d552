// Adds the fields of schema.json that the server does not know yet, and opens the classes to
// clients: the app queries these fields before anyone may have saved them, and PostgreSQL, unlike
// MongoDB, cannot query a column that does not exist. Run by scripts/backend.sh once the server
// is up.
const config = require('./config.json');
const schema = require('./schema.json');

const everyone = { '*': true };
const classLevelPermissions = {
  find: everyone, count: everyone, get: everyone, create: everyone,
  update: everyone, delete: everyone, addField: everyone,
};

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
}

main().catch(error => {
  console.error(error.message);
  process.exit(1);
});
