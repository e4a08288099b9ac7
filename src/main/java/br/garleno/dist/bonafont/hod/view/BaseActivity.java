package br.garleno.dist.bonafont.hod.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.BonafontApplication;
import br.garleno.dist.bonafont.hod.helper.UserUtil;

/**
 * Just a generic Activity to be inherited
 *
 */
public abstract class BaseActivity extends AppCompatActivity
{
    protected String screenName;

    private UserUtil userUtil;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // userUtil only exists after onCreate, so getUserUtil returns null before that unless
        // setUserUtil was called.
        userUtil = new UserUtil();
    }

    @Override
    protected void onResume()
    {
        // screenName is read on every resume, so a subclass must set it before this runs, for
        // example in onCreate. Otherwise the screen is tagged with whatever screenName holds,
        // which may be null.
        super.onResume();
        // Each Activity must specify a name for the screen
        BonafontApplication.get( this ).tagScreen( screenName );
    }

    /***
     * Adds the dynamic screenName variable to the Analytics Event automatically
     * @param actionName
     */
    protected void tagButtonClickAppendingScreenName( String actionName )
    {
        // The screenName at click time is sent, not the one from when the screen opened.
        BonafontApplication.get( this ).tagButtonClick( screenName, actionName );

    }

    /***
     * Logs a button click with a specific button name
     * @param buttonName
     */
    protected void tagButtonClick( String buttonName )
    {
        BonafontApplication.get( this ).tagButtonClick( buttonName );

    }

    public String getScreenName()
    {
        return screenName;
    }

    public void setScreenName( String screenName )
    {
        this.screenName = screenName;
    }

    public UserUtil getUserUtil()
    {
        return userUtil;
    }

    public void setUserUtil( UserUtil userUtil )
    {
        this.userUtil = userUtil;
    }
}
