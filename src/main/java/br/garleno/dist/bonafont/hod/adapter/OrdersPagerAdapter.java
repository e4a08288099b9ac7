/*
 * Supplies the four order tabs of a ViewPager: getItem builds an OrdersFragment for a status
 * string and getPageTitle gives the label, both switching on the same position. getCount fixes the
 * count at four, so positions run 0 to 3 and position 3 reaches the default branches.
 */
package br.garleno.dist.bonafont.hod.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.garleno.dist.bonafont.hod.view.orders.da.OrdersFragment;

public class OrdersPagerAdapter extends FragmentPagerAdapter {

    public OrdersPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // Tab 0 holds the new orders and tab 1 the accepted ones.
            case 0:
                return OrdersFragment.newInstance("realizados");
            case 1:
                return OrdersFragment.newInstance("confirmados");
            case 2:
                return OrdersFragment.newInstance("cancelados");
            default:
                return OrdersFragment.newInstance("entregues");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            // Keep these titles in the same order as the getItem switch.
            case 0:
                return "Novos";
            case 1:
                return "Confirmados";
            case 2:
                return "Cancelados";
            default:
                return "Entregues";
        }
    }

    @Override
    public int getCount() {
        // Raising this count without adding cases gives every extra position the "entregues"
        // fragment and the "Entregues" title from the default branches.
        return 4;
    }
}
