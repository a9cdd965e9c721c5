/*
 * Shows a guide dialog over an otherwise empty activity and closes the activity when the dialog
 * goes away. The dialog has a transparent window background, and a touch on its container
 * dismisses it. Dismissing finishes the activity without a transition animation, and leaving the
 * activity finishes it too.
 */
package ace.jun.simplepie;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AccGuide extends AppCompatActivity{

    private void showGuideDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.accguide_layout, (ViewGroup)findViewById(R.id.layout_root));
        final LinearLayout ll = (LinearLayout) root.findViewById(R.id.ll_container);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                overridePendingTransition(0,0);
            }
        });
        dialog.show();

        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                // Returning false leaves the touch unconsumed after the dismiss call.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showGuideDialog();

    }

    @Override
    protected void onPause() {
        // Finishing on pause keeps the guide from staying in the back stack once another screen
        // covers it.
        finish();
        super.onPause();
    }
}
