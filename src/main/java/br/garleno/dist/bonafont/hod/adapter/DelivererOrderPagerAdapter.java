/*
 * Supplies a two-page pager of deliverer order lists, building each page's fragment from a status
 * string and giving it a matching tab title.
 */
package br.garleno.dist.bonafont.hod.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.garleno.dist.bonafont.hod.view.orders.deliverer.DelivererOrdersFragment;

public class DelivererOrderPagerAdapter extends FragmentPagerAdapter {

    public DelivererOrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 maps to open orders; every other position, including any beyond the
        // count of two, falls to the delivered page.
        switch (position) {
            case 0:
                return DelivererOrdersFragment.newInstance("aberto");
            default:
                return DelivererOrdersFragment.newInstance("entregue");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Aberto";
            default:
                return "Entregue";
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
