/*
 * Completes Robolectric's TabHost shadow (the host here stands in for a phone): on a phone, TabHost.addTab puts the
 * tab's indicator into the TabWidget; Robolectric's ShadowTabHost only records the spec, so the widget stays empty
 * and getTabWidget().getChildAt(i) is null. This shadow also adds an indicator view (the spec's label and icon) to
 * the widget, and tapping it selects the tab. Registered in src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@Implements(TabHost.class)
public class ShadowTabHostWithIndicators extends ShadowTabHost {

	@RealObject
	private TabHost tabHost;

	@Override
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		ShadowTabSpec shadowSpec = Shadow.extract(spec);
		TabWidget widget = getTabWidget();
		if (widget == null || shadowSpec.getIndicatorAsView() != null)
			return;
		TextView indicator = new TextView(tabHost.getContext());
		indicator.setText(ReflectionHelpers.<CharSequence>getField(shadowSpec, "label"));
		indicator.setContentDescription(spec.getTag());
		indicator.setCompoundDrawablesWithIntrinsicBounds(null, shadowSpec.getIndicatorIcon(), null, null);
		widget.addView(indicator);
		final int index = widget.getTabCount() - 1;
		indicator.setOnClickListener(v -> tabHost.setCurrentTab(index));
	}
}
