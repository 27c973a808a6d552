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

// A viewer opened a streamer's live stream: the viewer's id joins the streamer's "live_viewers",
// which the streamer's wallet counts. Answers the number of viewers.
Parse.Cloud.define('watchLive', async request => {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Sign in to watch.');
  }
  const streamer = await new Parse.Query(Parse.User).get(request.params.streamerId, { useMasterKey: true });
  streamer.addUnique('live_viewers', request.user.id);
  await streamer.save(null, { useMasterKey: true });
  return String(streamer.get('live_viewers').length);
});

// The notification settings screen stores true in these fields for a type the user turned off.
const PUSH_SETTINGS = {
  MESSAGES: 'pushMessages',
  VISITOR: 'pushProfileVisitor',
  FAVORITED_YOU: 'pushFavoritedYou',
  LIKED_YOU: 'pushLikedYou',
  MATCHES: 'pushMatches',
  DATOO_LIVE: 'pushLive',
};

const PUSH_TEXTS = {
  MESSAGES: 'sent you a message',
  VISITOR: 'visited your profile',
  FAVORITED_YOU: 'added you to favourites',
  LIKED_YOU: 'likes you',
  MATCHES: 'matched with you',
  DATOO_LIVE: 'is live now',
};

// Tells another user what the signed-in user did (TimeFormatter.sendPush): a push of that type to
// the installation the recipient's "installation" points at (linked at sign-in, removed at
// sign-out), unless the recipient turned the type off or is signed out. Answers "sent" or "off".
Parse.Cloud.define('sendPush', async request => {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Sign in to send pushes.');
  }
  const { toUserId, type, senderName, alert } = request.params;
  const recipient = await new Parse.Query(Parse.User).get(toUserId, { useMasterKey: true });
  const installation = recipient.get('installation');
  if (!installation || (PUSH_SETTINGS[type] && recipient.get(PUSH_SETTINGS[type]))) {
    return 'off';
  }
  const sender = request.user;
  const photos = sender.get('photos') || [];
  const photo = photos[Math.max(sender.get('avatar_position') || 0, 0)];
  await Parse.Push.send({
    where: new Parse.Query(Parse.Installation).equalTo('objectId', installation.id),
    data: {
      type,
      senderId: sender.id,
      senderName,
      avatar: photo ? photo.url() : '',
      title: senderName,
      alert: alert || `${senderName} ${PUSH_TEXTS[type] || ''}`.trim(),
    },
  }, { useMasterKey: true });
  return 'sent';
});
