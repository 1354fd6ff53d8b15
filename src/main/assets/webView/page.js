// Shared by the pages of webView/: the placeholders of a source's html, its box, scrolling text.

// Replaces each {name} in html by values[name], "--" where there is none.
function fill(html, values) {
	return (html || "").replace(/\{(\w+)\}/g, function (m, name) {
		return values[name] == null ? "--" : values[name];
	});
}

function two(n) {
	return (n < 10 ? "0" : "") + n;
}

// Sizes #box to the source (else w x h, else the view) and applies what the data sets of its looks.
function layout(data, w, h) {
	var box = document.getElementById("box");
	if (data.width || w) box.style.width = (data.width || w) + "px";
	if (data.height || h) box.style.height = (data.height || h) + "px";
	if (data.lineHeight > 0) box.style.lineHeight = data.lineHeight;
	if (data.backgroundColor) box.style.background = data.backgroundColor;
	if (data.textAlign) box.style.textAlign = data.textAlign;
	if (data.center) box.className = "center";
}

var timer, offset;

// Scrolls #text up through #box at speed px a second, from where it stands, coming in again from
// below once it has gone; speed 0 stands still.
function scroll(speed) {
	var text = document.getElementById("text"), box = document.getElementById("box");
	clearInterval(timer);
	offset = 0;
	text.style.transform = "";
	if (speed > 0) timer = setInterval(function () {
		offset += speed / 50;
		if (offset > text.offsetHeight) offset = -box.clientHeight;
		text.style.transform = "translateY(" + (-offset) + "px)";
	}, 20);
}
