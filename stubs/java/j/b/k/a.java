package j.b.k;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/** Stand-in for AppCompat's shortened {@code ActionBarDrawerToggle}: the real toggle under this name. */
public class a extends ActionBarDrawerToggle {
    public a(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        a(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        b(drawerView);
    }

    /** {@code onDrawerOpened}. */
    public void a(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    /** {@code onDrawerClosed}. */
    public void b(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

    /** {@code syncState}. */
    public void b() {
        syncState();
    }
}
