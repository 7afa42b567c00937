/*
 * Builds the app's dialogs from one shared, lazily created instance: yes/no confirmations, a
 * dialog with a custom layout, a one-button alert, and a spinner for refreshes. The overloads that
 * take resource ids resolve the strings through the context and delegate to the String versions.
 * The dialogs are created but not shown, so callers call show and dismiss themselves.
 */
package es.lorroto.asthma_info.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class DialogHelper 
{
    
    private static DialogHelper INSTANCE = null;
    
    /**
     * Created on the first call and reused afterwards. The instance holds no state; each dialog is
     * built from the context passed in.
     */
    public static DialogHelper getDialogHelper()
    {
        if(INSTANCE == null)
        {
            INSTANCE = new DialogHelper();
        }
        
        return INSTANCE;
    }
    
    private DialogHelper()
    {
    }
    
    public AlertDialog getYesNoDialog(Context ctx, String msg, String strYes, String strNo, 
            DialogInterface.OnClickListener fncYes,             
            DialogInterface.OnClickListener fncNo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Not cancelable, so back or a touch outside does not close it; one of the two buttons
        // must be pressed.
        builder.setMessage(msg)
               .setCancelable(false)
               .setPositiveButton(strYes, fncYes)
               .setNegativeButton(strNo, fncNo);
        
        return builder.create();      
    }

    public Dialog getCustomDialog(Context ctx, int layout, int title)
    {
        Dialog dlg = new Dialog(ctx);
        dlg.setContentView(layout);
        dlg.setCancelable(true);
        dlg.setTitle(title);
        return dlg;
    }
    
    public AlertDialog getYesNoDialog(Context ctx, int msg, int strYes, int strNo, 
            DialogInterface.OnClickListener fncYes,             
            DialogInterface.OnClickListener fncNo)
    {
        String message = ctx.getResources().getString(msg);
        String yes = ctx.getResources().getString(strYes);
        String no = ctx.getResources().getString(strNo);
        
        return getYesNoDialog(ctx, message, yes, no, fncYes, fncNo);
    }
    
    
    public AlertDialog getAlertDialog(Context ctx, String msg)
    {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
         builder.setMessage(msg)
                .setCancelable(false)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() 
                {
                    @Override
         			public void onClick(DialogInterface dialog, int which) 
         			{
         				dialog.cancel();
         			}
         		});
         
         return builder.create();      
    }
    
    public AlertDialog getAlertDialog(Context ctx, int msg)
    {
        String message = ctx.getResources().getString(msg);
        
        return getAlertDialog(ctx, message);
    }

    /**
     * Shows only a centered spinner and cannot be cancelled by the user, so the caller must
     * dismiss it when the refresh ends.
     */
    public AlertDialog  InitRefreshDialog(Context ctx)
	{
		LinearLayout ll = new LinearLayout(ctx);
	    ll.setGravity(Gravity.CENTER_HORIZONTAL);
	    ProgressBar pb = new ProgressBar(ctx,null, android.R.attr.progressBarStyle);
	    ll.addView(pb);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder
		   .setCancelable(false)
		   .setView(ll);
		         
		return builder.create(); 
	}

}
