package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Hosts a non-cancelable dialog about unread admin messages. Either button closes this activity.
 */
public class AdminMessageDialog extends AppCompatActivity
{
    int unreadCount = 0;
    /**
     * Static fields point at the latest instance. updateUnreadText does nothing until a dialog has
     * set the text view.
     */
    public static TextView unreadMessageText ;
    public static Activity adminActivity;

    public static void updateUnreadText(int unread_count)
    {
        if (unreadMessageText != null)
        {
            String unreadsms = "You have " +unread_count+" unread message from Admin";
            unreadMessageText.setText(unreadsms);
        }
    }
    public Dialog createMessageDialog(final Activity activity,int unread_count)
    {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back and outside touches are ignored, so only Skip or Read can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.admin_message_dialog);

       unreadMessageText = (TextView)dialog.findViewById(R.id.unreadmsg);

        String unreadsms = "You have " +unread_count+" unread message from Admin";

        unreadMessageText.setText(unreadsms);
        Button skipbutton = (Button) dialog.findViewById(R.id.btnSkip);
        Button readbutton = (Button) dialog.findViewById(R.id.btnRead);

        skipbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                // Finishing the host and clearing the static reference keeps the activity from
                // being held after the dialog closes.
                adminActivity.finish();
                adminActivity = null;

            }
        });
        readbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(AdminMessageDialog.this,ActivityAdminMessage.class);
                startActivity(intent);
                dialog.dismiss();

                adminActivity.finish();
                adminActivity = null;

            }
        });

        return dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adminActivity = this;

        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags
                    (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Defaults to 1 when the caller sends no count.
        unreadCount = getIntent().getIntExtra("count", 1);

        Dialog dialog = createMessageDialog(adminActivity, unreadCount);
        dialog.show();

        setTheme(KioskUtil.THEME_RES);

    }

}
