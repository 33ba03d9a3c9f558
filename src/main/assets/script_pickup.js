/*
 * The pickup board (KitchenPickupHTMLConfig in the app's WebView, KitchenServerPickupHTMLConfig on a
 * remote screen): the orders in progress (.waiting) and ready (.ready) by their short numbers. The app
 * adds, moves and drops them with appendOrder / refreshOrder / removeOrderById and is told the board's
 * counts back: through Android.setOrdersSize in the app, over KitchenWebSocket on a remote screen.
 */
(function () {
    var socket = null;

    function reportSize() {
        var active = $('.waiting .order').length, completed = $('.ready .order').length;
        if (window.Android) {
            Android.setOrdersSize(active, completed);
        } else if (socket) {
            socket.send(JSON.stringify({orders_size: '' + active, current_size: '' + completed}));
        }
    }

    // an order shown again stays in its place, one changing side goes to the end of the other list
    function placeOrder(id, html, count, pickupStatus) {
        var section = $(pickupStatus === 'completed' ? '.ready' : '.waiting');
        var old = $('.order[data-id="' + id + '"]');
        if (old.length && old.parent().is(section)) {
            old.replaceWith(html);
        } else {
            old.remove();
            section.append(html);
        }
        window.replaceColors();
        reportSize();
    }

    window.appendOrder = placeOrder;
    window.refreshOrder = placeOrder;

    window.removeOrderById = function (id, count) {
        $('.order[data-id="' + id + '"]').remove();
        reportSize();
    };

    // the app tells the count it holds; each report counts the board's orders itself
    window.setOrdersSize = function (count) {
    };

    window.getScroll = function () {
        if (window.Android) {
            Android.setScroll(Math.round(window.pageYOffset));
        }
    };

    window.setScroll = function (y) {
        window.scrollTo(0, y);
    };

    window.scrollForward = function () {
        window.scrollBy(0, window.innerHeight);
    };

    window.scrollBackward = function () {
        window.scrollBy(0, -window.innerHeight);
    };

    window.resizeBlocks = function () {
        $('.waiting, .ready').css('min-height', $(window).height() + 'px');
    };

    window.replaceColors = function () {
        $('.waiting_text').css({'color': window.text_waiting, 'background-color': window.background_text_waiting});
        $('.ready_text').css({'color': window.text_ready, 'background-color': window.background_text_ready});
        $('.waiting').css('background-color', window.background_text_waiting);
        $('.ready').css('background-color', window.background_text_ready);
        $('.waiting_label').css({'color': window.text_waiting_label, 'background-color': window.background_waiting_label});
        $('.ready_label').css({'color': window.text_ready_label, 'background-color': window.background_ready_label});
        $('.waiting').css('border-right-color', window.divider);
    };

    // a remote screen: the kitchen server's web socket listens 100 above the page's port
    if (!window.Android && window.WebSocket) {
        socket = new WebSocket('ws://' + location.hostname + ':' + ((parseInt(location.port, 10) || 80) + 100));
        socket.onmessage = function (event) {
            if (event.data === 'Refresh') {
                location.reload();
            } else if (event.data !== 'Pong') {
                eval(event.data);
            }
        };
    }
})();
