// Message presentation: the functions that the generated form markup (mpres ClassicFragments) calls:
// sections, choices, occurrences, notices, code-word prompts (/cw), BIC expansion (/bic) and the
// line checks of text areas (plain script, no toolkit). Loaded before the form's inline scripts.
var dnqCtx = document.currentScript.src.replace(/\/js\/[^\/]*$/, '');
var dnqNotices = {}; // ident -> {link, text, code}; the form's own script replaces it

// a section, sequence or occurrence: hide or show xc_div_<id>, with the opened/closed image xc_img_<id>
function dnqSwapState(id) {
  var div = document.getElementById('xc_div_' + id), img = document.getElementById('xc_img_' + id);
  var open = div.style.display === 'none';
  div.style.display = open ? '' : 'none';
  if (img) img.src = img.src.replace(/(Opened|Closed)\.gif$/, open ? 'Opened.gif' : 'Closed.gif');
}

// a choice: show the rows <prefix><option> of the selected option, and <prefix>reload when it is omitted
function qSO(prefix) {
  var sel = document.getElementById(prefix + 'menu'), reload = document.getElementById(prefix + 'reload');
  Array.prototype.forEach.call(sel.options, function (o) {
    var row = o.value ? document.getElementById(prefix + o.value) : null;
    if (row) row.style.display = o.selected ? '' : 'none';
  });
  if (reload) reload.style.display = sel.selectedIndex >= 0 && sel.options[sel.selectedIndex].className === 'om' ? '' : 'none';
}

// before the form posts (kind 'd': remove an occurrence); the image button posts the form itself,
// so there is nothing to prepare here
function qPS(kind) {
}

// the number of occurrences to add: a whole number from 1 to data-delta-occ; else marked, and its add button off
function verifyOccNum(f) {
  var ok = /^\d+$/.test(f.value) && +f.value >= 1 && +f.value <= +f.getAttribute('data-delta-occ');
  f.classList.toggle('inv', !ok);
  var add = f.form.querySelector('[name="fbC_' + f.name.substring('occ_no_'.length) + '"]'); // image inputs are not in form.elements
  if (add) add.disabled = !ok;
}

// one box under an element for notice texts and check results
function dnqTip(el, text) {
  var tip = document.getElementById('dnqtip'), r = el.getBoundingClientRect();
  if (!tip) { tip = document.createElement('div'); tip.id = 'dnqtip'; tip.className = 'tip'; document.body.appendChild(tip); }
  tip.textContent = text;
  tip.style.left = (r.left + window.scrollX) + 'px';
  tip.style.top = (r.bottom + window.scrollY + 2) + 'px';
  tip.style.display = text ? 'block' : 'none';
}

// the notice of a warning button (dnqNotices, by its link)
function dnqShowNotice(el, link) {
  for (var k in dnqNotices) {
    var n = dnqNotices[k];
    if (n.link === link) dnqTip(el, n.text + (n.code ? ' (' + n.code + ')' : ''));
  }
}

function dnqHideTooltip() {
  var tip = document.getElementById('dnqtip');
  if (tip) tip.style.display = 'none';
}

// the code-word prompt of field <name>: lists the code words of /cw/json/<refid>/<form instance>;
// a click puts one into the field as the answer's merge mode says (s/m: single/multi line, r/a: replace/append)
function qOP(e, bid, refid, name) {
  var btn = document.getElementById(bid), f = btn.form.elements[name], list = document.getElementById('cwp_' + name);
  if (list) { list.remove(); return; }
  var inst = btn.form.elements['wf.InstanceID.pitch'].value;
  fetch(dnqCtx + '/cw/json/' + encodeURIComponent(refid) + '/' + encodeURIComponent(inst), { credentials: 'same-origin' })
    .then(function (r) { return r.text(); }).then(function (t) {
      var j = JSON.parse(t.replace(/\\'/g, "'")); // the servlet escapes ' as in a script string
      if (j.rc === 302) { window.location = dnqCtx + '/show'; return; } // no presentation session any more
      list = document.createElement('div'); list.id = 'cwp_' + name; list.className = 'cwp';
      list.onkeydown = function (k) { if (k.key === 'Escape') { list.remove(); btn.focus(); } };
      (j.cw || []).forEach(function (cw) {
        var b = document.createElement('button'); b.type = 'button';
        b.textContent = cw[0] + (cw[1] ? ' - ' + cw[1] : '');
        b.onclick = function () { dnqMerge(f, cw[0], j.m || 'sr'); list.remove(); f.focus(); };
        list.appendChild(b);
      });
      if (!list.firstChild) list.textContent = 'No code words';
      btn.parentNode.appendChild(list);
      if (list.firstChild.focus) list.firstChild.focus();
    });
}

function dnqMerge(f, cw, mode) {
  var v = f.value;
  if (mode === 'sa') v += cw;
  else if (mode === 'ma') v = v ? v.replace(/\r?\n$/, '') + '\n' + cw : cw;
  else if (mode === 'mr') {
    var s = v.lastIndexOf('\n', f.selectionStart - 1) + 1, end = v.indexOf('\n', f.selectionStart);
    v = v.substring(0, s) + cw + v.substring(end < 0 ? v.length : end);
  } else v = cw;
  f.value = v;
  f.dispatchEvent(new Event('change'));
}

// a key on the prompt button: Enter and Space reach qOP through the button's click
function keypress(e) {
}

// expansion area <area> of field <name>; type 1: the bank of the BIC (8 characters, branch: the last 3 of 11, else XXX)
function qEE(name, area, type, data) {
  var f = document.getElementsByName(name)[0], xa = document.getElementById(area);
  if (type !== 1 || !f || !xa) return;
  f.addEventListener('change', function () {
    var v = f.value.trim();
    if (v.length < 8) { xa.textContent = '\u00a0'; return; }
    var q = 'BIC=' + encodeURIComponent(v.substring(0, 8)) + '&BRANCH=' + encodeURIComponent(v.length >= 11 ? v.substring(v.length - 3) : 'XXX');
    fetch(dnqCtx + '/bic?' + q, { credentials: 'same-origin' }).then(function (r) { return r.text(); }).then(function (t) {
      var b = t ? JSON.parse(t).Result : null;
      xa.textContent = b ? [b.inst, b.binfo, b.adr1, (b.zip + ' ' + b.n).trim(), b.cty].filter(Boolean).join('\n') : '\u00a0';
    });
  });
}

// line checks of text areas: {name: {len: characters a line, num: lines, re: pattern of the input}}
function dnqEnableValidation(rules) {
  Object.keys(rules).forEach(function (name) {
    var f = name ? document.getElementsByName(name)[0] : null, c = rules[name];
    if (!f) return;
    var check = function () {
      var lines = f.value.split(/\r?\n/), p = [];
      if (c.num && lines.length > c.num) p.push('at most ' + c.num + ' lines');
      if (c.len && lines.some(function (l) { return l.length > c.len; })) p.push('at most ' + c.len + ' characters a line');
      if (c.re && !new RegExp('^(?:' + c.re + ')$').test(f.value)) p.push('format: ' + c.re);
      f.classList.toggle('inv', p.length > 0);
      if (p.length) dnqTip(f, p.join('; ')); else dnqHideTooltip();
    };
    f.addEventListener('input', check);
    f.addEventListener('change', check);
  });
}
