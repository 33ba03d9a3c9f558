/*
 * Base class for filter panels. It inflates a shared frame layout, puts the layout a subclass
 * names into the frame's content area, and sets the header title and icon from the subclass in
 * onViewCreated. Row selections and right swipes on the panel are passed to the host activity,
 * which must implement OnFilterDetailsFragmentListener because getListener casts the activity to
 * it. Views are looked up in onCreateView, so subclasses can use titleLabel, iconView and their
 * bound fields only from onViewCreated on.
 */
package org.velterix.galmelor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.gestures.OnSwipeGestureListener;

public abstract class MainFiltersFragment extends BistroFragment {
    public TextView titleLabel;
    public ImageView iconView;

    protected OnSwipeGestureListener swipeGestureListener = new OnSwipeGestureListener(getApp()) {
        @Override
        public void onSwipeRight() {
            super.onSwipeRight();
            getListener().onMainFiltersSwipedRight();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result, so the touch counts as consumed only when the
            // detector handles it.
            return gestureDetector.onTouchEvent(event);
        }
    };

    public OnFilterDetailsFragmentListener getListener() {
        // getActivity() is null before attach and after detach, so each forwarding method needs an
        // attached fragment; a host of any other type fails here with ClassCastException.
        return (OnFilterDetailsFragmentListener) getActivity();
    }

    public int getSelectedMainFilter() {
        return getListener().getSelectedMainFilter();
    }

    public void onAdditionalFilterSelected(int position, String title) {
        getListener().onAdditionalFilterSelected(position, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_filters, container, false);
        FrameLayout contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);
        titleLabel = (TextView) view.findViewById(R.id.title_label);
        iconView = (ImageView) view.findViewById(R.id.icon_view);
        // Inflated with attachToRoot false and then added by hand, so the child gets layout params
        // from contentLayout and the call returns the child's own root.
        View child = inflater.inflate(getLayoutResId(), contentLayout, false);
        contentLayout.addView(child);
        // Binding runs after the child is added, so subclass @BindView fields that live in the
        // child layout can be found.
        ButterKnife.bind(this, view);
        view.setOnTouchListener(new OnSwipeGestureListener(getApp()) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                getListener().onMainFiltersSwipedRight();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        return view;
    }

    public void onMainFilterSelected(int position, String title) {
        getListener().onMainFilterSelected(position, title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, which assigned titleLabel and iconView.
        titleLabel.setText(getGroupTitle());
        iconView.setImageResource(getHeaderIconResId());
    }

    public abstract String getGroupTitle();

    public abstract int getHeaderIconResId();

    /**
     * Layout inflated into the content area of the filters panel.
     */
    public abstract int getLayoutResId();

    public interface OnFilterDetailsFragmentListener {
        int getSelectedMainFilter();

        List<String> getMainFiltersTitles();

        void onMainFilterSelected(int position, String title);

        void onAdditionalFilterSelected(int position, String title);

        void onMainFiltersSwipedRight();

        int getAdditionalMainFilter();
    }
}
