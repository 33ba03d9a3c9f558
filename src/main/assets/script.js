/*
 * The kitchen page's script (KitchenHTMLConfig on the device, KitchenServerHTMLConfig on a remote
 * screen). It shows the order cards that KitchenHTMLHandler builds, moves a tapped item, or a card's
 * items, on to the next progress status (or back) through the app's bridge "Android"
 * (KitchenWebInterface) or, on a remote screen, over the kitchen server's web socket
 * (KitchenWebSocket), counts the cards' timers and takes the app's appendOrder / refreshOrder /
 * removeOrderById calls, acknowledging each with the page's order count.
 */
(function () {
    'use strict';

    // The progress statuses each page mode moves its items through, in order (the statuses
    // KitchenHTMLHandler shows as current, then in progress, then done for that mode).
    var FLOWS = {
        preparing: ['enqueued', 'in_progress', 'completed'],
        completing: ['completed', 'on_the_way', 'taken'],
        taken: ['on_the_way', 'taken']
    };
    var timeOffset = 0;
    var socket = null;

    function local() {
        return typeof window.Android !== 'undefined';
    }

    function flow() {
        return FLOWS[window.serviceType] || FLOWS.preparing;
    }

    function each(selector, fn, root) {
        Array.prototype.forEach.call((root || document).querySelectorAll(selector), fn);
    }

    function up(element, test) {
        while (element && element.nodeType === 1) {
            if (test(element)) {
                return element;
            }
            element = element.parentNode;
        }
        return null;
    }

    function hasClass(element, name) {
        return element.classList && element.classList.contains(name);
    }

    function cards() {
        return document.querySelectorAll('#kitchen > ul.column');
    }

    function cardById(id) {
        var all = cards();
        for (var i = 0; i < all.length; i++) {
            if (all[i].getAttribute('data-id') === id) {
                return all[i];
            }
        }
        return null;
    }

    // The card's items this page may move: with an id, not done elsewhere, not removed.
    function editableItems(card) {
        var items = [];
        each('li[data-id]', function (li) {
            if (!hasClass(li, 'disabled') && !hasClass(li, 'removed') && flow().indexOf(li.getAttribute('data-progress_status')) > -1) {
                items.push(li);
            }
        }, card);
        return items;
    }

    function send(message) {
        if (socket && socket.readyState === 1) {
            socket.send(typeof message === 'string' ? message : JSON.stringify(message));
        }
    }

    // Items and, once all of its items have the status, their order move to status.
    function moveItems(ids, status) {
        if (!status || ids.length === 0) {
            return;
        }
        if (local()) {
            window.Android.actionOrderItem(JSON.stringify(ids), status, status);
        } else {
            send({a: JSON.stringify(ids), b: status, c: status});
        }
    }

    function sendWeight(id, weight, status) {
        if (local()) {
            window.Android.actionSetWeightOrderItem(id, String(weight), true, status, status);
        } else {
            send({oi_id: id, b: String(weight), c: true, d: status, e: status});
        }
    }

    function nextStatus(status) {
        var i = flow().indexOf(status);
        return i > -1 && i < flow().length - 1 ? flow()[i + 1] : null;
    }

    // A card's next (step 1) or previous (step -1) status: the items furthest behind move on, or
    // the items furthest ahead move back.
    function moveCard(card, step) {
        var items = editableItems(card);
        var at = step > 0 ? flow().length : -1;
        items.forEach(function (li) {
            var i = flow().indexOf(li.getAttribute('data-progress_status'));
            at = step > 0 ? Math.min(at, i) : Math.max(at, i);
        });
        var to = flow()[at + step];
        var ids = [];
        items.forEach(function (li) {
            if (flow().indexOf(li.getAttribute('data-progress_status')) === at) {
                ids.push(li.getAttribute('data-id'));
            }
        });
        moveItems(ids, to);
    }

    function tapItem(li) {
        var to = nextStatus(li.getAttribute('data-progress_status'));
        if (!to) {
            return;
        }
        if (hasClass(li, 'weighable') && window.Swal) {
            var name = li.querySelector('.item-name');
            window.Swal.fire({
                title: name ? name.textContent : '',
                input: 'text',
                inputValue: li.getAttribute('data-quantity'),
                showCancelButton: true
            }).then(function (result) {
                if (result.value) {
                    sendWeight(li.getAttribute('data-id'), result.value, to);
                }
            });
        } else {
            moveItems([li.getAttribute('data-id')], to);
        }
    }

    function onClick(event) {
        var card = up(event.target, function (e) {
            return e.tagName === 'UL' && hasClass(e, 'column');
        });
        if (!card) {
            return;
        }
        var button = up(event.target, function (e) {
            return hasClass(e, 'button');
        });
        if (button) {
            moveCard(card, hasClass(button, 'prev-status') ? -1 : 1);
            return;
        }
        var li = up(event.target, function (e) {
            return e.tagName === 'LI' && e.hasAttribute('data-id');
        });
        if (li && editableItems(card).indexOf(li) > -1) {
            tapItem(li);
        }
    }

    function pad(n) {
        return (n < 10 ? '0' : '') + n;
    }

    // As TimeTicker: COUNT_UP counts from data-start, COUNT_DOWN down to zero, COUNT_DOWN_NEGATIVE
    // on below zero; taken orders keep the time written into the page.
    function tick() {
        var now = new Date().getTime() + timeOffset;
        each('#kitchen > ul.column', function (card) {
            if (card.getAttribute('data-progress_status') === 'taken') {
                return;
            }
            each('.timer[data-start]', function (timer) {
                var start = Number(timer.getAttribute('data-start'));
                var mode = timer.getAttribute('data-mode');
                var seconds = Math.floor((mode === 'COUNT_UP' ? now - start : start - now) / 1000);
                if (mode === 'COUNT_DOWN') {
                    seconds = Math.max(0, seconds);
                }
                var abs = Math.abs(seconds);
                timer.textContent = (seconds < 0 ? '-' : '') + pad(Math.floor(abs / 3600)) + ':' + pad(Math.floor(abs / 60) % 60) + ':' + pad(abs % 60);
            }, card);
        });
    }

    // Acknowledges the app's last call with the cards shown and the count it sent.
    function report(count) {
        var shown = cards().length;
        if (local()) {
            window.Android.setOrdersSize(shown, count);
        } else {
            send({orders_size: String(shown), current_size: String(count)});
        }
    }

    function connect() {
        socket = new WebSocket('ws://' + location.hostname + ':' + (Number(location.port || 80) + 100) + '/');
        socket.onmessage = function (event) {
            if (event.data === 'Refresh') {
                location.reload();
            } else if (event.data !== 'Pong') {
                new Function(event.data)();
            }
        };
        socket.onclose = function () {
            setTimeout(function () {
                location.reload();
            }, 5000);
        };
        setInterval(function () {
            send('Ping');
        }, 30000);
    }

    window.replaceColors = function () {
        each('.order-info', function (info) {
            var color = window.target_other;
            if (hasClass(info, 'delivery')) {
                color = window.target_delivery;
            } else if (hasClass(info, 'takeout')) {
                color = window.target_takeout;
            } else if (hasClass(info, 'catering')) {
                color = window.target_catering;
            }
            info.style.borderTopColor = color;
        });
    };

    window.nextStatusByIndex = function (index) {
        var card = cards()[index - 1];
        if (card) {
            moveCard(card, 1);
        }
    };

    function scrollArea() {
        return document.getElementById('window');
    }

    window.scrollForward = function () {
        scrollArea().scrollLeft += scrollArea().clientWidth;
    };

    window.scrollBackward = function () {
        scrollArea().scrollLeft -= scrollArea().clientWidth;
    };

    window.getScroll = function () {
        if (local()) {
            window.Android.setScroll(scrollArea().scrollLeft);
        }
    };

    window.setScroll = function (x) {
        scrollArea().scrollLeft = x;
    };

    // the app tells the count it holds; each acknowledgement (report) counts the cards shown itself
    window.setOrdersSize = function (count) {
    };

    // appendOrder(id, html, count[, pickupStatus], sound): a card the page has is replaced.
    window.appendOrder = function (id, html, count) {
        var card = cardById(id);
        if (card) {
            card.outerHTML = html;
        } else {
            document.getElementById('kitchen').insertAdjacentHTML('beforeend', html);
        }
        window.replaceColors();
        tick();
        report(count);
    };

    window.refreshOrder = window.appendOrder;

    window.removeOrderById = function (id, count) {
        var card = cardById(id);
        if (card) {
            card.parentNode.removeChild(card);
        }
        report(count);
    };

    window.weightReceived = function (weight) {
        if (window.Swal && window.Swal.isVisible() && window.Swal.getInput()) {
            window.Swal.getInput().value = weight;
        }
    };

    document.addEventListener('DOMContentLoaded', function () {
        var win = scrollArea();
        timeOffset = Number(win.getAttribute('data-time')) - new Date().getTime();
        document.addEventListener('click', onClick);
        if (local()) {
            win.scrollLeft = window.Android.getScroll();
        } else {
            connect();
        }
        tick();
        setInterval(tick, 1000);
        document.getElementById('kitchen').style.opacity = 1;
    });
})();
