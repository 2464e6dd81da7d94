package com.melsavia.gafferscontrol.adapters.gui.fixtureeditor;

import com.melsavia.gafferscontrol.application.fixture.entity.ChannelEntity;
import com.melsavia.gafferscontrol.state.ChannelModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

/**
 * The last slot of a page: a channel that always sends one fixed value. The value is stored in the
 * green (high byte) and blue (low byte) of the channel colour, and read back from the constant
 * table the stored fixture gives for it.
 */
public class ConstantEditorViewModel extends ChannelEditorViewModel {

	final ObjectProperty<Integer> value = new SimpleObjectProperty<>(0);

	public ConstantEditorViewModel(int index, FixtureEditorScope scope) {
		super(index, scope);
		value.addListener((observable, oldValue, newValue) -> scope.dirty.set(true));
	}

	@Override
	public void set(ChannelModel channel) {
		super.set(channel);
		if (channel == null) {
			value.set(0);
		} else if (channel.getTable() != null && !channel.getTable().getValues().isEmpty()) {
			value.set(channel.getTable().getValues().get(0).getValue());
		} else {
			value.set((int) Math.round(channel.getColor().getGreen() * 255) * 256 + (int) Math.round(channel.getColor().getBlue() * 255));
		}
	}

	@Override
	public ChannelModel get() {
		int constant = value.get() == null ? 0 : value.get();
		return new ChannelModel(ChannelEntity.FIXED_VALUE_NAME, address.get() == null ? 0 : address.get(), highRes.get(), false, false,
				Color.rgb(0, constant / 256, constant % 256), null);
	}
}
