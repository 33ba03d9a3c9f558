package pl.jaldevan.integration.lib.nvp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Declared as {@link ContentProvider} to obtain a {@link Context} at startup and open the
 * library's {@link SharedPreferences}.
 * Does not return any data (all the methods return <code>null</code> or <code>0</code>).
 * Saves data as {@link SharedPreferences} in a privately opened file named "NvpProvider".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NvpProvider extends ContentProvider
{
    /**
     * Preferences opened in {@link #onCreate()}.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static SharedPreferences sharedPreferences;

    /**
     *  @return Always true to indicate success of creation.
     */
    @Override
    public boolean onCreate()
    {
        //noinspection ConstantConditions
        sharedPreferences = getContext().getSharedPreferences(
            "NvpProvider", Context.MODE_PRIVATE
        );
        // onCreate runs before Application.onCreate, so sharedPreferences is set before other
        // library code runs; it stays null if this provider is not declared.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(
        @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
        @Nullable String[] selectionArgs, @Nullable String sortOrder
    ) {
        // The provider exposes no data; every query, insert, delete and update is a no-op.
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(
        @NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
        @Nullable String[] selectionArgs
    ) {
        return 0;
    }
}
