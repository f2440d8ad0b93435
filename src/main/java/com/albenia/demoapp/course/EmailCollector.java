/*
 * Gathers contact strings from a cursor whose columns follow EmailProjection: display name, value
 * and primary flag. readContacts sorts each value into email or non-email, records a primary email
 * and the first non-email value, and builds two bracketed lists of quoted values in rows. When no
 * row is flagged primary it falls back to findAccountEmail, which reads device account names. The
 * remaining profile fields start as empty strings and change only through setters.
 */
package com.albenia.demoapp.course;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import java.util.regex.Pattern;

public class EmailCollector {

    /**
     * Projection columns for the profile's email entries
     */
    public interface EmailProjection {
        String[] columns = new String[] {
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };
    }

    public String primaryEmail;

    public String primaryPhone;

    private String name = "";

    private String givenName = "";

    private String familyName = "";

    private String nickname = "";

    private String organization = "";

    private String title = "";

    private String photoUri = "";

    private String thumbnailUri = "";

    private String department = "";

    private String notes = "";

    private int offset = 0;

    private int limit = 0;

    /**
     * After readContacts, rows[0] is the display name of the last row read, rows[1] the email list
     * and rows[2] the list of all other values.
     */
    public String[] rows;

    /**
     * Traverse Cursor to populate class fields
     */
    public void readContacts(Cursor cursor, Context context) {
        // A null cursor leaves every field untouched. For an empty cursor the loop does not run,
        // so rows[1] and rows[2] become "[]" unless the account fallback adds an email.
        if (cursor != null) {
            Pattern ePattern = android.util.Patterns.EMAIL_ADDRESS;
            cursor.moveToFirst();
            if (rows == null) {
                rows = new String[3];
            }
            // The lists restart on each call, while primaryEmail and primaryPhone keep values from
            // earlier calls or setters.
            rows[1] = "[";
            rows[2] = "[";
            while (!cursor.isAfterLast()) {
                rows[0] = cursor.getString(0);
                String cursorValue = cursor.getString(1);
                if (ePattern.matcher(cursorValue).matches()) {
                    // A later primary-flagged email replaces an earlier one, so the last flagged
                    // row wins.
                    if (cursor.getInt(2) != 0) {
                        primaryEmail = cursorValue;
                    }
                    // Each value is wrapped in double quotes and followed by a comma; the closing
                    // bracket is appended after the loop.
                    rows[1] = rows[1] + "\"" + cursorValue + "\",";
                } else {
                    // Only the first non-email value becomes primaryPhone; later ones just join
                    // rows[2].
                    if (primaryPhone == null) {
                        primaryPhone = cursorValue;
                    }
                    rows[2] = rows[2] + "\"" + cursorValue + "\",";
                }
                cursor.moveToNext();
            }
            if (primaryEmail == null) {
                //Find the email of account
                primaryEmail = findAccountEmail(context);
                // The check looks at the whole list text, so an account email already present,
                // even inside a longer entry, is not appended again.
                if (primaryEmail != null && !rows[1].contains(primaryEmail)) {
                    rows[1] = rows[1] + "\"" + primaryEmail + "\",";
                }
            }
            rows[1] = rows[1] + "]";
            rows[2] = rows[2] + "]";
        }
    }

    /**
     * Returns the first device account name that looks like an email
     */
    private String findAccountEmail(Context context) {
        String email = null;
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        // Without the GET_ACCOUNTS permission no accounts are read and the result is null; with
        // it, the first account whose name matches the email pattern is returned, or null if none
        // does.
        int permissionStatus = ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    email = account.name;
                    break;
                }
            }
        }
        return email;
    }

    public String[] getRows() {
        return rows;
    }

    public void setRows(String[] newRows) {
        rows = newRows;
    }

    public String getName() {
        return name;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrganization() {
        return organization;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getDepartment() {
        return department;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDepartment(String dept) {
        this.department = dept;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public void setLimit(int newLimit) {
        this.limit = newLimit;
    }

    public int getLimit() {
        return limit;
    }

}
