/*
 * Slider item that edits HG setting settingId, or the local value when settingId is negative,
 * through keys 3 and 4 or a pointer x. Each change goes through setValue, which clamps to [min,
 * max]. When setting 4 or 5 changes, setValue also resets the other one's slider, in the same
 * parent, to that slider's min. paint() shows the value as a percent of max and moves Layout.top
 * down past the label before drawing the track.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class SettingSlider extends Item
{
	private final int pad = Ui.imageWidth(5);
	private final int barHeight = Ui.imageHeight(5);
	private byte settingId;
	private int min;
	private int max;
	private int step;
	private int steps;
	private int value;
	private int lastChangeTime = 0;

	private SettingSlider()
	{
	}

	public SettingSlider(byte settingId, int min, int max, int step, int steps)
	{
		selectable = true;
		// Only one of step and steps is taken as given, and the other is derived: min 0 and max
		// 100 with step 10 give 10 steps, while 4 steps give step 25.
		if (steps == 0)
			steps = (max - min) / step;
		else
			step = (max - min) / steps;
		this.settingId = settingId;
		this.min = min;
		this.max = max;
		this.step = step;
		this.steps = steps;
	}

	public void layoutItem()
	{
		height = Math.max(Ui.imageHeight(5), Ui.spriteHeight(3));
		height += Ui.imageHeight(5);
		height = height;
		height += Ui.spriteHeight(3);
	}

	public boolean onKey(int key, boolean repeating)
	{
		int start = settingId >= 0 ? HG.getSetting(settingId) : value;
		int newValue = start;
		switch (key)
		{
			case 3 :
				if (!repeating)
					lastChangeTime = HG.time;
				// Repeats act only after 300 units from the first press; because repeats do not
				// update lastChangeTime, every repeat after that moves the value.
				if (!repeating || HG.time - lastChangeTime > 300/*debounce*/)
				{
					newValue = newValue - step;
					if (newValue < min)
						newValue = min;
				}
				break;
			case 4 :
				if (!repeating)
					lastChangeTime = HG.time;
				if (!repeating || HG.time - lastChangeTime > 300/*debounce*/)
				{
					newValue = newValue + step;
					if (newValue > max)
						newValue = max;
				}
				break;
		}
		if (start != newValue)
			setValue(newValue);
		return false;
	}

	public boolean onTouch(int key)
	{
		return setFromPointer(key);
	}

	public boolean setFromPointer(int pointerX)
	{
		int i = (pointerX - parent.start) * 100 / parent.size;
		if (i < 0)
			i = 0;
		else if (i > 100)
			i = 100;
		// e.g. min 0, max 100, step 25 and a pointer at 60% give 60, rounded to 50; rounding uses
		// multiples of step from zero, and setValue clamps the result again.
		i = (max - min) * i / 100 + min;
		// Snaps to the nearest multiple of step.
		i = step > 1 ? (i + step / 2) / step * step : i;
		setValue(i);
		return false;
	}

	private void setValue(int newValue)
	{
		if (newValue > max)
			newValue = max;
		if (newValue < min)
			newValue = min;
		value = newValue;
		if (settingId >= 0)
		{
			byte oldValue = HG.getSetting(settingId);
			HG.setSetting(settingId, newValue);
			if (newValue != oldValue)
			{
				// Changing setting 4 or 5 resets the other one to its minimum
				int otherSetting = -1;
				switch (settingId)
				{
					case 4 :
						otherSetting = 5;
						Ui.setSettingValue(settingId, Layout.indexOf(parent));
						break;
					case 5 :
						otherSetting = 4;
						if (HG.getSetting(4) > 0)
							Ui.playSound();
						Ui.setSettingValue(settingId, 31);
						break;
				}
				if (otherSetting != -1)
					resetSettingToMin(otherSetting);
			}
		}
	}
	
	private void resetSettingToMin(int otherSetting)
	{
		for (int i = 0; i < parent.count; ++i)
			if (parent.getChild(i) instanceof SettingSlider)
			{
				SettingSlider ss = (SettingSlider)parent.getChild(i);
				if (ss.settingId == otherSetting)
				{
					// Writes the partner's setting straight through HG.setSetting rather than
					// setValue, so the partner's own reset never runs back; with no matching
					// sibling, nothing changes.
					HG.setSetting(ss.settingId, ss.min);
					return;
				}
			}
	}

	public void paint(Graphics g)
	{
		if (isSelected())
			Ui.drawPanel(g, Layout.left + pad, Layout.top + barHeight, Layout.right - (pad << 1), Layout.bottom - (barHeight << 1), 5);
		Layout.labelY = Layout.top + 7;
		int i = settingId >= 0 ? HG.getSetting(settingId) : value;
		i = i * 100 / max;
		parent.drawText(g, String.valueOf(i) + "%", 2, 17, isSelected() ? 1 : 0, isSelected() ? Ui.color(19) : Ui.color(15), Ui.color(20), Layout.labelY);
		Layout.top += Ui.spriteHeight(3);
		int x = Layout.left + pad;
		int w = (parent.size - (x << 1)) * i / 100;
		Ui.drawTrack(g, x, Layout.top, Ui.screenWidth - (x << 1), 16);
		Ui.drawIcon(g, x + w, Layout.top, 15);
	}
}
