// Message list ("ml"), template list ("tl") and find ("ql") screens over the JSON servlets
// /msglist, /msgaction, /queuedata and /find (plain script, no toolkit).
(function () {
  var el = document.getElementById('dnqscreen');
  var ctx = el.dataset.ctx, screen = el.dataset.screen, ou = el.dataset.ou, q = el.dataset.queue;
  var list = document.getElementById('msglist'), msgs = document.getElementById('usermessages');
  var sortOrder = null, pageSelect = null, business = {}; // keys of the queue's business actions (setup's "actions")

  function show(texts) {
    msgs.innerHTML = '';
    (texts || []).forEach(function (t) { var li = document.createElement('li'); li.textContent = t; msgs.appendChild(li); });
  }
  function call(method, path, body, headers) {
    var h = headers || {};
    if (body !== undefined && typeof body !== 'string') { body = JSON.stringify(body); h['Content-Type'] = 'application/json'; }
    return fetch(ctx + path, { method: method, body: body, headers: h, credentials: 'same-origin' }).then(function (r) {
      return r.text().then(function (t) {
        var j = null; try { j = t ? JSON.parse(t) : null; } catch (e) { j = null; }
        if (!r.ok) { show(j && j.userMessages ? j.userMessages : ['HTTP ' + r.status]); throw r.status; }
        return { json: j, rsp: r };
      });
    });
  }
  function cell(tr, text, tag) { var td = document.createElement(tag || 'td'); td.textContent = text == null ? '' : text; tr.appendChild(td); return td; }
  function button(parent, label, fn) { var b = document.createElement('button'); b.type = 'button'; b.textContent = label; b.onclick = fn; parent.appendChild(b); }
  function option(sel, value, label) { var o = document.createElement('option'); o.value = value; o.textContent = label; sel.appendChild(o); }

  // one message action (single: sa/sat, batch: ba/bat, business or custom: act); a redirect answer opens the message
  function act(key, ids, target) {
    var p;
    if (business[key]) p = call('POST', '/msgaction/' + ou + '/' + q + '/act', { action: key, msgids: ids, comment: (document.getElementById('comment') || {}).value || '' });
    else if (ids.length === 1) p = call('POST', '/msgaction/' + ou + '/' + q + (target ? '/sat/' + key + '/' + target : '/sa/' + key) + '/' + ids[0]);
    else p = call('POST', '/msgaction/' + ou + '/' + q + (target ? '/bat/' + key + '/' + target : '/ba/' + key),
      ids.map(function (i) { return 'msgids=' + i; }).join('&'), { 'Content-Type': 'application/x-www-form-urlencoded' });
    return p.then(done, function () {}); // call() has shown the refusal
  }
  function done(r) {
    var j = r.json || {};
    if (j.result === 'redirect') { window.location = j.location; return; }
    if (j.printout) { var w = window.open(''); w.document.write('<pre>' + j.printout + '</pre>'); }
    show(j.userMessages); load();
  }

  function load() {
    var h = {};
    if (sortOrder) h['X-IBM-DNQ-SortOrder'] = JSON.stringify(sortOrder);
    if (pageSelect) h['X-IBM-DNQ-PageSelect'] = pageSelect;
    call('GET', '/msglist/' + ou + '/' + q + '/page', undefined, h).then(function (r) {
      var items = r.json || [], ctl = r.rsp.headers.get('X-IBM-DNQ-PageControl');
      document.getElementById('pagectl').textContent = ctl ? 'Page ' + JSON.parse(ctl).currentPage + ' of ' + JSON.parse(ctl).totalPages : '';
      list.innerHTML = '';
      var tr = document.createElement('tr'); list.appendChild(tr);
      cell(tr, '', 'th');
      ['msgid', 'msgtype', 'laddr', 'raddr', 'updated'].forEach(function (c) {
        var th = cell(tr, c, 'th'); th.onclick = function () { sortOrder = { sortBy: c, order: sortOrder && sortOrder.sortBy === c && sortOrder.order === 'asc' ? 'desc' : 'asc' }; load(); };
      });
      cell(tr, 'reference', 'th'); cell(tr, 'actions', 'th');
      items.forEach(function (it) {
        var r2 = document.createElement('tr'); list.appendChild(r2);
        var cb = document.createElement('input'); cb.type = 'checkbox'; cb.value = it.msgid; cell(r2, '').appendChild(cb);
        cell(r2, it.msgid); cell(r2, it.msgtype); cell(r2, it.laddr); cell(r2, it.raddr); cell(r2, it.updated);
        cell(r2, it.DNIFIN ? it.DNIFIN.appref : '');
        var td = cell(r2, '');
        if (screen === 'tl') button(td, 'use', function () { window.location = ctx + '/create/t/INST/' + ou + '/C' + 'M' + q.substring(2) + '/' + it.msgid; });
        (it.actions || []).forEach(function (a) { if (a !== 'move' && a !== 'copy') button(td, a, function () { act(a, [it.msgid]); }); });
      });
    }, function () {});
  }

  function setup() {
    call('GET', '/msglist/' + ou + '/' + q + '/pres').then(function (r) {
      var sel = document.getElementById('batchact'); if (!sel) return;
      ['unlock', 'move', 'copy', 'delete', 'redirect', 'undoRedirect', 'retryRouting'].forEach(function (k) { option(sel, k, k); });
      (r.json.actions || []).forEach(function (a) { business[a.key] = true; if (a.multiSelect) option(sel, a.key, a.label || a.key); });
    });
    call('GET', '/queuedata/moco/' + ou).then(function (r) {
      var sel = document.getElementById('target'); option(sel, '', '(target queue)');
      (r.json || []).forEach(function (t) { option(sel, t.qid || t.id || t.name, t.name || t.qid); });
    }, function () { show([]); }); // no move/copy right in this org unit: no targets, no message
    document.getElementById('runbatch').onclick = function () {
      var ids = Array.prototype.map.call(list.querySelectorAll('input:checked'), function (c) { return Number(c.value); });
      var key = document.getElementById('batchact').value, t = document.getElementById('target').value;
      if (ids.length) act(key, ids, (key === 'move' || key === 'copy') ? t : null);
    };
    document.getElementById('filterform').onsubmit = function (e) {
      e.preventDefault(); call('POST', '/msglist/' + ou + '/' + q + '/applyfilter', this.filter.value).then(load, function () {});
    };
    document.getElementById('clearfilter').onclick = function () { call('POST', '/msglist/' + ou + '/' + q + '/clearfilter', '').then(load); };
    document.getElementById('refresh').onclick = function () { call('POST', '/msglist/' + ou + '/' + q + '/refresh', '').then(load); };
  }

  if (screen === 'ml') { setup(); load(); }
  else if (screen === 'tl') { q = 'C' + 'T' + q.substring(2); load(); }
  else if (screen === 'ql') {
    document.getElementById('findform').onsubmit = function (e) {
      e.preventDefault();
      var crit = this.msgid.value ? { msgid: this.msgid.value } : { reference: this.reference.value };
      call('POST', '/find/locate/' + ou, crit).then(function (r) {
        list.innerHTML = ''; show(['Found: ' + r.json.status]);
        (r.json.items || []).forEach(function (it) {
          var tr = document.createElement('tr'); list.appendChild(tr);
          cell(tr, it.msgid); cell(tr, it.ref); cell(tr, it.msgtype); cell(tr, it.qname); cell(tr, it.status);
          var a = document.createElement('a'); a.href = ctx + '/ui/dojo/ml/' + ou + '/' + it.qid + '/' + it.msgid; a.textContent = 'show in list';
          if (it.status === 'ok') cell(tr, '').appendChild(a);
        });
      }, function () {});
    };
  }
})();
