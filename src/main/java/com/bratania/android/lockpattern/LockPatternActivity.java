package com.bratania.android.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.interfaces.ActivityForResultInterface;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.viewmodels.BistroViewModel;
import org.velterix.galmelor.adapters.users.PatternUsersAdapter;

import butterknife.Unbinder;

/**
 * The cashier PIN screen: a user (the one passed in, or one picked from the list of users that
 * have a PIN) enters their PIN; when it matches and the user's role has the requested permission,
 * the screen finishes with RESULT_OK and the user in the "user" extra, next to the extras it was
 * opened with. The close button cancels.
 */
public class LockPatternActivity extends BistroActivity implements PatternUsersAdapter.OnPatternUsersAdapterListener {
    public static final String EXTRA_OPERATION = "lock_pattern_operation";
    public static final String EXTRA_USER = "lock_pattern_user";
    public static final String EXTRA_PERMISSION_FN = "lock_pattern_permission_fn";
    public static final String EXTRA_PERMISSION_SOBJECT = "lock_pattern_permission_sobject";
    public static final String EXTRA_DESCRIPTION = "lock_pattern_description";

    public Button buttonPinOk;
    public View mLockPinView;
    public ImageView avatarImage;
    public TextView nameLabel;
    public ListView usersListView;
    public LinearLayout userBadge;
    public TextView operationLabel;
    public LinearLayout usersListLayout;
    public LinearLayout operationLayout;

    public final List<User> users = new ArrayList<>();
    public int selectedUserPosition = -1;
    public String permissionFn;
    public String permissionSobject;
    public Unbinder unbinder;

    /** The host is the screen (or task) that opens the lock pattern and takes its result. */
    public static Intent getOpeningIntent(ActivityForResultInterface host, String operation, User user, String permissionFn,
                                          String permissionSobject, String... description) {
        return new Intent(host.getApp(), LockPatternActivity.class)
            .putExtra(EXTRA_OPERATION, operation)
            .putExtra(EXTRA_USER, user)
            .putExtra(EXTRA_PERMISSION_FN, permissionFn)
            .putExtra(EXTRA_PERMISSION_SOBJECT, permissionSobject)
            .putExtra(EXTRA_DESCRIPTION, description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        unbinder = new LockPatternActivity_ViewBinding(this);

        Intent intent = getIntent();
        permissionFn = intent.getStringExtra(EXTRA_PERMISSION_FN);
        permissionSobject = intent.getStringExtra(EXTRA_PERMISSION_SOBJECT);
        String operation = intent.getStringExtra(EXTRA_OPERATION);
        operationLabel.setText(operation);
        operationLayout.setVisibility(operation == null ? View.GONE : View.VISIBLE);

        User fixedUser = (User) intent.getSerializableExtra(EXTRA_USER);
        if (fixedUser != null) {
            users.add(fixedUser);
            selectedUserPosition = 0;
            nameLabel.setText(fixedUser.getNameOrEmail());
            PBLDisplayUtils.displayImage(fixedUser.getImageMediumPath(), avatarImage, ImageType.USER, getApp());
            userBadge.setVisibility(View.VISIBLE);
            usersListLayout.setVisibility(View.GONE);
        } else {
            for (User user : getApp().getUsers()) {
                if (user.getUnlockPattern() != null) {
                    users.add(user);
                }
            }
            userBadge.setVisibility(View.GONE);
            usersListLayout.setVisibility(View.VISIBLE);
            PatternUsersAdapter adapter = new PatternUsersAdapter(this, users);
            usersListView.setAdapter(adapter);
            usersListView.setOnItemClickListener((parent, view, position, id) -> {
                selectedUserPosition = position;
                adapter.notifyDataSetChanged();
            });
        }
        buttonPinOk.setOnClickListener(v -> submitPin(((TextView) mLockPinView).getText().toString()));
    }

    /** Accepts the selected user when the PIN matches and the user may do the operation. */
    public boolean submitPin(String pin) {
        User user = selectedUserPosition >= 0 && selectedUserPosition < users.size() ? users.get(selectedUserPosition) : null;
        if (user == null || !isPinCorrect(user, pin) || !isPermitted(user)) {
            ((TextView) mLockPinView).setText("");
            showToast(R.string.pattern_no_users_permited, 0);
            return false;
        }
        Intent result = new Intent();
        if (getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        result.putExtra("user", user);
        // An order the caller handed over (BistroActivity.onCreate took it from the passable
        // store) goes back with the answer under the caller's key.
        if (getIntent().hasExtra("bundle_order_id") && getCurrentOrder() != null) {
            prepareBeanToPass(result, getCurrentOrder(), "bundle_order_id", getIntent().getStringExtra("bundle_order_id"));
        }
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    public static boolean isPinCorrect(User user, String pin) {
        return user.getUnlockPattern() != null && user.getUnlockPattern().equals(pin);
    }

    /** With no permission asked for, any user with a PIN may go on. */
    public boolean isPermitted(User user) {
        if (permissionFn == null) {
            return true;
        }
        for (UserRoles role : getApp().getUsersRolesForTerminal()) {
            if (role.isActive() && role.getUser() != null && user.getId().equals(role.getUser().getId())) {
                TerminalPermission permission = PBLDbUtils.getPermission(permissionFn, permissionSobject, role);
                return permission != null && permission.isActive();
            }
        }
        return false;
    }

    /** The lock screen holds no order of its own. */
    public static class LockPatternViewModel extends BistroViewModel {
    }

    @Override
    public LockPatternViewModel getViewModel() {
        return new ViewModelProvider(this).get(LockPatternViewModel.class);
    }

    @Override
    public int getSelectedUserPosition() {
        return selectedUserPosition;
    }

    public void closeButton() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void adminButton() {
        selectedUserPosition = -1;
        users.clear();
        for (User user : getApp().getUsers()) {
            if (user.getUnlockPattern() != null) {
                users.add(user);
            }
        }
        userBadge.setVisibility(View.GONE);
        usersListLayout.setVisibility(View.VISIBLE);
        PatternUsersAdapter adapter = new PatternUsersAdapter(this, users);
        usersListView.setAdapter(adapter);
        usersListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedUserPosition = position;
            adapter.notifyDataSetChanged();
        });
    }

    public void settingsButton() {
        closeButton();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
