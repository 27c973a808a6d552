// Cloud code of the app: what a client may not do on its own, done with the master key.

// A viewer's gift to a streamer: the gift's price in credits moves from the viewer's "credit" to
// the streamer's "tokens". Answers the viewer's credits left.
Parse.Cloud.define('sendGift', async request => {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Sign in to send gifts.');
  }
  const { giftId, streamerId } = request.params;
  const gift = await new Parse.Query('Gift').get(giftId, { useMasterKey: true });
  const price = gift.get('Credits') || 0;
  const sender = await new Parse.Query(Parse.User).get(request.user.id, { useMasterKey: true });
  if ((sender.get('credit') || 0) < price) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Not enough credits.');
  }
  const streamer = await new Parse.Query(Parse.User).get(streamerId, { useMasterKey: true });
  sender.increment('credit', -price);
  await sender.save(null, { useMasterKey: true });
  streamer.increment('tokens', price);
  await streamer.save(null, { useMasterKey: true });
  return String(sender.get('credit'));
});
