/*
 * Connects the views of a settings screen to an OtherSettingsFragment. The constructor finds each
 * view in the inflated layout, keeps it in a field, and attaches a debouncing click listener that
 * forwards to a handler on the fragment. unbind later detaches those listeners and drops every
 * reference. A few views are required and make binding fail when absent. The rest are looked up
 * leniently and skipped when the layout lacks them, so one class serves layouts that contain only
 * some of the rows. The constructor runs once before unbind, and unbind succeeds only once.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OtherSettingsFragment_ViewBinding implements Unbinder
{
    /**
     * Kept so unbind can reach the fragment's bound toggleButton; it is cleared first in unbind,
     * which is how a second unbind call is detected.
     */
    public OtherSettingsFragment fragment;

    /**
     * Each view field exists only so unbind can remove its listener; optional ones stay null when
     * the layout lacks the matching id.
     */
    public View backButton;
    public View menuChangeButton;
    public View exitButton;
    public View crashButton;
    public View callerButton;
    public View cleanOpenOrdersButton;
    public View activeDevicesButton;
    public View activeDevicesLayout;
    public View openOrdersButton;
    public View openOrdersLayout;
    public View onlineOrdersButton;
    public View onlineOrdersLayout;
    public View cashReportsButton;
    public View cashReportsLayout;
    public View otherGalmelorSettingsButton;
    public View otherGalmelorSettingsLayout;
    public View roomsButton;
    public View roomsLayout;
    public View mockOrdersButton;

    /**
     * Runs on the main thread because it attaches listeners to live views.
     */
    @UiThread
    public OtherSettingsFragment_ViewBinding(OtherSettingsFragment fragment, View source)
    {
        this.fragment = fragment;
        // Utils.findRequiredViewAsType throws when the id is missing or the view is not a
        // ToggleButton; the quoted description names the field in that error.
        fragment.toggleButton = Utils.findRequiredViewAsType(source, R.id.button_sync_on, "field 'toggleButton'", ToggleButton.class);
        View view;
        // Optional lookup: when the id is absent, no field is set and no listener is attached, so
        // this layout never reaches the fragment's back handler.
        view = source.findViewById(R.id.back_button);
        if (view != null) {
            backButton = view;
            // DebouncingOnClickListener drops further clicks until the main loop runs again, so a
            // quick double tap calls the handler once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // The back handler, like onCleanOpenOrders and onGenerateOrders, takes no
                    // argument, so the clicked view is not passed on.
                    fragment.onBackButtonClick();
                }
            });
        }
        // Required lookups throw during binding if the id is absent, unlike the findViewById
        // calls, which tolerate a missing view.
        menuChangeButton = Utils.findRequiredView(source, R.id.button_change_menu_at, "method 'onMenuChange'");
        menuChangeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is forwarded so the handler can tell which view fired it.
                fragment.onMenuChange(v);
            }
        });
        exitButton = Utils.findRequiredView(source, R.id.button_settings_exit, "method 'onExitButton'");
        exitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onExitButton(v);
            }
        });
        view = source.findViewById(R.id.button_crash_at);
        if (view != null) {
            crashButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onCrash(v);
                }
            });
        }
        callerButton = Utils.findRequiredView(source, R.id.button_caller, "method 'onButtonCaller'");
        callerButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onButtonCaller(v);
            }
        });
        // When the layout lacks this id, onCleanOpenOrders is not wired from here at all.
        view = source.findViewById(R.id.button_clean_open_orders);
        if (view != null) {
            cleanOpenOrdersButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onCleanOpenOrders();
                }
            });
        }

        // Each row has a button and a surrounding layout routed to the same handler, so tapping
        // either runs it; the two are bound independently and either may be missing.
        view = source.findViewById(R.id.button_active_devices);
        if (view != null) {
            activeDevicesButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOtherDevicesClicked(v);
                }
            });
        }

        // Same handler as the button above, so a layout carrying only one of the two ids still
        // reaches onOtherDevicesClicked.
        view = source.findViewById(R.id.layout_active_devices);
        if (view != null) {
            activeDevicesLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOtherDevicesClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.button_open_orders);
        if (view != null) {
            openOrdersButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOpenOrdersClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.layout_open_orders);
        if (view != null) {
            openOrdersLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOpenOrdersClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.button_orders_online);
        if (view != null) {
            onlineOrdersButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOnlineOrdersClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.layout_online_orders);
        if (view != null) {
            onlineOrdersLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOnlineOrdersClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.button_cash_reports);
        if (view != null) {
            cashReportsButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onCashReportsClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.layout_cash_reports);
        if (view != null) {
            cashReportsLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onCashReportsClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.button_other_galmelor_settings);
        if (view != null) {
            otherGalmelorSettingsButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOtherGalmelorSettings(v);
                }
            });
        }

        view = source.findViewById(R.id.layout_other_galmelor_settings);
        if (view != null) {
            otherGalmelorSettingsLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onOtherGalmelorSettings(v);
                }
            });
        }

        view = source.findViewById(R.id.button_rooms);
        if (view != null) {
            roomsButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onRoomsClicked(v);
                }
            });
        }

        view = source.findViewById(R.id.layout_rooms);
        if (view != null) {
            roomsLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onRoomsClicked(v);
                }
            });
        }

        // Optional like the rows above; onGenerateOrders receives no view.
        view = source.findViewById(R.id.button_mock_orders);
        if (view != null) {
            mockOrdersButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    fragment.onGenerateOrders();
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind()
    {
        OtherSettingsFragment fragment = this.fragment;

        // A null fragment means unbind has already run; repeating it throws rather than doing
        // nothing.
        if (fragment == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing the field before the remaining steps is what makes the check above reject any
        // later call.
        this.fragment = null;
        fragment.toggleButton = null;
        // Optional views are null-checked here because the constructor may never have found them.
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }

        // Required views are cleared without a check, since a completed constructor guarantees
        // they are non-null.
        menuChangeButton.setOnClickListener(null);
        menuChangeButton = null;
        exitButton.setOnClickListener(null);
        exitButton = null;
        if (crashButton != null) {
            crashButton.setOnClickListener(null);
            crashButton = null;
        }

        callerButton.setOnClickListener(null);
        callerButton = null;
        if (cleanOpenOrdersButton != null) {
            cleanOpenOrdersButton.setOnClickListener(null);
            cleanOpenOrdersButton = null;
        }

        if (activeDevicesButton != null) {
            activeDevicesButton.setOnClickListener(null);
            activeDevicesButton = null;
        }

        if (activeDevicesLayout != null) {
            activeDevicesLayout.setOnClickListener(null);
            activeDevicesLayout = null;
        }

        if (openOrdersButton != null) {
            openOrdersButton.setOnClickListener(null);
            openOrdersButton = null;
        }

        if (openOrdersLayout != null) {
            openOrdersLayout.setOnClickListener(null);
            openOrdersLayout = null;
        }

        if (onlineOrdersButton != null) {
            onlineOrdersButton.setOnClickListener(null);
            onlineOrdersButton = null;
        }

        if (onlineOrdersLayout != null) {
            onlineOrdersLayout.setOnClickListener(null);
            onlineOrdersLayout = null;
        }

        if (cashReportsButton != null) {
            cashReportsButton.setOnClickListener(null);
            cashReportsButton = null;
        }

        if (cashReportsLayout != null) {
            cashReportsLayout.setOnClickListener(null);
            cashReportsLayout = null;
        }

        if (otherGalmelorSettingsButton != null) {
            otherGalmelorSettingsButton.setOnClickListener(null);
            otherGalmelorSettingsButton = null;
        }

        if (otherGalmelorSettingsLayout != null) {
            otherGalmelorSettingsLayout.setOnClickListener(null);
            otherGalmelorSettingsLayout = null;
        }

        if (roomsButton != null) {
            roomsButton.setOnClickListener(null);
            roomsButton = null;
        }

        if (roomsLayout != null) {
            roomsLayout.setOnClickListener(null);
            roomsLayout = null;
        }

        // Last optional view; after it no field of this binding references a view or the fragment.
        if (mockOrdersButton != null) {
            mockOrdersButton.setOnClickListener(null);
            mockOrdersButton = null;
        }
    }
}
