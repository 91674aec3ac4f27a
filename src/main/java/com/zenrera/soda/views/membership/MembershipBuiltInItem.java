package com.zenrera.soda.views.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenrera.soda.R;

/**
 * Displays a membership grid layout.
 */
public class MembershipBuiltInItem extends LinearLayout {

    private Context mContext;
    
    /**
     * configure ignores its data; these types carry no behaviour here.
     */
    public class MembershipBuiltIn {

        String user_id;

        MembershipDataBuiltIn data;

    }

    public class MembershipDataBuiltIn {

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
    }

}
