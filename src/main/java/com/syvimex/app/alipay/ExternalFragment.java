/*
 * Shows a product's subject, description and price, read from the hosting activity's launch Intent
 * extras name, disc and prise. All the work happens in onCreateView, so the activity's Intent must
 * carry those extras before the fragment view is inflated.
 */
package com.syvimex.app.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvimex.app.R;

public class ExternalFragment extends Fragment {
	private TextView product_subject, product_disc,
			product_price;
	private String name, disc, prise;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frag_view = inflater.inflate(R.layout.pay_external, container, false);
		product_subject = (TextView) frag_view
				.findViewById(R.id.product_subject);
		product_disc = (TextView) frag_view.findViewById(R.id.product_disc);
		product_price = (TextView) frag_view
				.findViewById(R.id.product_price);
		Intent in = getActivity().getIntent();
		name = in.getStringExtra("name");
		disc = in.getStringExtra("disc");
		prise = in.getStringExtra("prise");
		product_subject.setText(name);
		product_disc.setText(disc);
		// The yuan suffix is added to the price string, so a missing prise extra would display as
		// null元.
		product_price.setText(prise + "元");
		return frag_view;
	}

}
