/*
 * The content pages' own script, called by CustomWebViewClient once a page has loaded (and by the
 * disclaimer page itself): the accordion, the anchor highlight and the inline resizing.
 */

/**
 * Each h2 inside div#accordion becomes a header that shows and hides what follows it, up to the
 * next h2. Several parts may be open at once; all start open. Headers made before are kept.
 */
function makeAccordion() {
    var accordion = document.getElementById('accordion');
    if (!accordion) {
        return;
    }
    var headers = accordion.getElementsByTagName('h2');
    for (var i = 0; i < headers.length; i++) {
        var header = headers[i];
        if (/(^| )ui-accordion-header( |$)/.test(header.className)) {
            continue;
        }
        var part = document.createElement('div');
        part.className = 'ui-accordion-content';
        while (header.nextSibling && header.nextSibling.nodeName !== 'H2') {
            part.appendChild(header.nextSibling);
        }
        header.parentNode.insertBefore(part, header.nextSibling);
        header.className += (header.className ? ' ' : '') + 'ui-accordion-header';
        header.onclick = togglePart;
    }
}

function togglePart() {
    var part = this.nextSibling;
    part.style.display = part.style.display === 'none' ? '' : 'none';
}

/**
 * Brings the element whose id or name is the given name (a leading # is dropped) into view,
 * opening the part that holds it, and marks it in the search highlight's colour.
 */
function HiAnchor(name) {
    name = String(name).replace(/^#/, '');
    var target = document.getElementById(name) || document.getElementsByName(name)[0];
    if (!target) {
        return;
    }
    for (var node = target.parentNode; node && node.style; node = node.parentNode) {
        if (node.className === 'ui-accordion-content') {
            node.style.display = '';
        }
    }
    target.style.backgroundColor = '#fbaf5d';
    target.scrollIntoView();
}

/** Scales inline tables (div.inlineTableWrapper) and images down to the page width. */
function resizeInline() {
    var width = document.body.clientWidth;
    var wrappers = document.querySelectorAll('div.inlineTableWrapper');
    for (var i = 0; i < wrappers.length; i++) {
        var table = wrappers[i].getElementsByTagName('table')[0];
        if (!table || !table.offsetWidth) {
            continue;
        }
        var scale = Math.min(1, width / table.offsetWidth);
        table.style.transformOrigin = '0 0';
        table.style.transform = 'scale(' + scale + ')';
        wrappers[i].style.height = (table.offsetHeight * scale) + 'px';
    }
    var images = document.getElementsByTagName('img');
    for (var j = 0; j < images.length; j++) {
        images[j].style.maxWidth = '100%';
        images[j].style.height = 'auto';
    }
}
