/* The bridge to the SDK's native side: PnSDKNative.Method(JSON); replies come back through
   PnSDK.resolvePromise(env), env = {promiseId, result?, error?}. signedIn stands in for the
   SDK's server, which is not rebuilt. */
var PnSDK = {
  n: 0,
  waiting: {},
  /* a method that replies: a Promise of the reply envelope */
  call: function (method, args) {
    var id = 'p' + (++PnSDK.n);
    return new Promise(function (resolve) {
      PnSDK.waiting[id] = resolve;
      PnSDK.send(method, args, id);
    });
  },
  /* a method without a reply */
  send: function (method, args, id) {
    var req = args || {};
    req.method = method;
    req.promiseId = id || '';
    PnSDKNative.Method(JSON.stringify(req));
  },
  resolvePromise: function (env) {
    var resolve = PnSDK.waiting[env.promiseId];
    delete PnSDK.waiting[env.promiseId];
    if (resolve) resolve(env);
  },
  /* the page's data as an object */
  data: function () {
    return PnSDK.call('pageData').then(function (env) {
      var r = env.result;
      if (typeof r === 'string') { try { r = JSON.parse(r); } catch (e) { r = {}; } }
      return r || {};
    });
  },
  show: function (id, text) { document.getElementById(id).textContent = text; },
  /* Stand-in for the server's account token: an unsigned JWT for provider + openid (the SDK
     reads its claims and never checks a signature). Marks the account signed in the way the
     native readers expect, then tells them. */
  signedIn: function (provider, openid) {
    return PnSDK.call('params').then(function (env) {
      var p = env.result || {}, now = Math.floor(Date.now() / 1000);
      var jwt = b64({alg: 'none', typ: 'JWT'}) + '.' + b64({uid: provider + '-' + openid, iat: now,
        exp: now + 30 * 86400, guid: p.guid, appid: p.appid, provider: provider, identifier: openid,
        guest: 0}) + '.';
      PnSDK.send('save', {key: 'jwt', value: jwt, persistence: true});
      PnSDK.mark();
    });
  },
  mark: function () {
    PnSDK.send('save', {key: 'privateSigned', value: true, persistence: false});
    PnSDK.send('notify', {notice: 'PnSDKPassportNotification'});
  }
};

function b64(o) {
  return btoa(unescape(encodeURIComponent(JSON.stringify(o))))
    .replace(/\+/g, '-').replace(/\//g, '_').replace(/=+$/, '');
}
