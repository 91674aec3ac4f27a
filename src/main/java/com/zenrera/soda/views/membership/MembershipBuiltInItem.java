/*
 * Membership detail card: the constructor inflates a fixed layout, and configure then fills six
 * label rows from the nested data record. Each row whose value is null or empty is hidden.
 * configure reads data.data directly, so both levels must be present.
 */
package com.zenrera.soda.views.membership;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;

/**
 * Displays a membership grid layout.
 */
public class MembershipBuiltInItem extends LinearLayout {

    private Context mContext;
    
    /**
     * Outer record passed to configure; only its nested data field is read here.
     */
    public class MembershipBuiltIn {

        String user_id;

        MembershipDataBuiltIn data;

    }

    /**
     * Detail values, each shown in its own row; all are strings and are displayed exactly as
     * given.
     */
    public class MembershipDataBuiltIn {

        String member_number;
        String status;
        String local;
        String member_since;
        String dues_paid_to;
        String role;

    }

    public MembershipBuiltInItem(Context context) {
        super(context);

        mContext = context;

        initializeViews(context);
    }

    private void initializeViews(final Context context) {

        // Inflate the correct content layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_membership_built_in, this);
    }

    /**
     * Configures the membership item for display.
     *
     * @param data the membership data to display
     */
    public void configure(MembershipBuiltIn data) {
        // Each call pairs a row container id with the TextView id that holds its value.
        show(R.id.row_member_number, R.id.tv_member_number, data.data.member_number);
        show(R.id.row_status, R.id.tv_status, data.data.status);
        show(R.id.row_local, R.id.tv_local, data.data.local);
        show(R.id.row_member_since, R.id.tv_member_since, data.data.member_since);
        show(R.id.row_dues_paid_to, R.id.tv_dues_paid_to, data.data.dues_paid_to);
        show(R.id.row_role, R.id.tv_role, data.data.role);
    }

    /**
     * The text is set even when empty, and the row is then hidden for null or empty values so it
     * takes no space; a null role hides row_role.
     */
    private void show(int rowId, int valueId, String value) {
        ((TextView) findViewById(valueId)).setText(value);
        findViewById(rowId).setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

}
