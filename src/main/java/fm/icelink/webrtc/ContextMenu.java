/*
 * Swing popup menu for a media view, with mute toggles for audio and video and optional
 * radio-button submenus for choosing devices. attach builds the menu and registers this instance
 * as a mouse listener on the given component. Menu clicks call back through the supplied actions,
 * while the set methods let outside code update the menu's text and selection afterwards. The set
 * methods queue their work on the AWT event thread and do nothing for parts attach never built.
 */
package fm.icelink.webrtc;

import fm.EmptyAction;
import fm.SingleAction;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class ContextMenu extends BaseContextMenu implements MouseListener {
	private static final String muteAudioText = "Mute Audio";
	private static final String muteVideoText = "Mute Video";
	private static final String unmuteAudioText = "Unmute Audio";
	private static final String unmuteVideoText = "Unmute Video";

	private Component _control;
	private JPopupMenu _menu = null;
	private JMenuItem _toggleAudio = null;
	private JMenuItem _toggleVideo = null;

	private JMenu _audioDevices = null;
	private JMenu _videoDevices = null;

	/**
	 * Must run before detach, and before any set method can have an effect; each call builds a new
	 * popup. The selected indexes choose which device item starts selected, and an index outside
	 * the array leaves none selected.
	 */
	public void attach(Component control,
		int selectedAudioIndex,
		int selectedVideoIndex,
		final String[] audioDevices,
		final String[] videoDevices,
		final EmptyAction toggleAudioMute,
		final EmptyAction toggleVideoMute,
		final SingleAction<Integer> setAudioDeviceNumber,
		final SingleAction<Integer> setVideoDeviceNumber) {

		_control = control;

		_menu = new JPopupMenu();
		_toggleAudio = new JMenuItem(muteAudioText);
		_toggleVideo = new JMenuItem(muteVideoText);

		_menu.add(_toggleAudio);
		_menu.add(_toggleVideo);

		_toggleAudio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				toggleAudioMute.invoke();
			}
		});

		_toggleVideo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				toggleVideoMute.invoke();
			}
		});

		// The separator and device submenus appear only when at least one device list is given; a
		// null list omits that submenu.
		if (audioDevices != null || videoDevices != null) {
			_menu.addSeparator();

			if (audioDevices != null) {
				_audioDevices = new JMenu("Audio Device");
				_menu.add(_audioDevices);

				int index = 0;

				// The ButtonGroup makes the radio items mutually exclusive, so selecting one
				// device clears the others.
				ButtonGroup devices = new ButtonGroup();

				for (String audioDevice : audioDevices) {
					JRadioButtonMenuItem audioDeviceItem = new JRadioButtonMenuItem(audioDevice);
					_audioDevices.add(audioDeviceItem);
					devices.add(audioDeviceItem);

					if (index == selectedAudioIndex) {
						audioDeviceItem.setSelected(true);
					}

					audioDeviceItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							// The device index is recovered from the item's position in the
							// submenu, which matches its position in the array because only device
							// items are added there.
							int index = ContextMenu.this.getIndexOf((JMenuItem)event.getSource(), _audioDevices);
							if (index >= 0) {
								setAudioDeviceNumber.invoke(index);
							}
						}
					});

					index++;
				}
			}

			if (videoDevices != null) {
				_videoDevices = new JMenu("Video Device");
				_menu.add(_videoDevices);

				int index = 0;

				ButtonGroup devices = new ButtonGroup();

				for (String videoDevice : videoDevices) {
					JRadioButtonMenuItem videoDeviceItem = new JRadioButtonMenuItem(videoDevice);
					_videoDevices.add(videoDeviceItem);
					devices.add(videoDeviceItem);

					if (index == selectedVideoIndex) {
						videoDeviceItem.setSelected(true);
					}

					videoDeviceItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							int index = ContextMenu.this.getIndexOf((JMenuItem)event.getSource(), _videoDevices);
							if (index >= 0) {
								setVideoDeviceNumber.invoke(index);
							}
						}
					});

					index++;
				}
			}
		}

		_control.addMouseListener(this);
	}

	public void detach() {
		// Relies on attach having set _control.
		_control.removeMouseListener(this);
	}

	/**
	 * Both press and release are forwarded because AWT reports isPopupTrigger on press on some
	 * platforms and on release on others.
	 */
	public void mousePressed(MouseEvent e) {
		this.showContextMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		this.showContextMenu(e);
	}

	public void mouseClicked(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	private void showContextMenu(MouseEvent e) {
		if (e.isPopupTrigger()) {
			_menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	private int getIndexOf(JMenuItem item, JMenu menu) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			// Items are compared by identity, not by text, so devices with equal names still
			// resolve to distinct indexes.
			if (menu.getItem(i) == item) {
				return i;
			}
		}

		return -1;
	}

	private void setIndex(JMenu menu, int index) {
		// An index at or past the item count is ignored.
		if (index < menu.getItemCount()) {
			JMenuItem item = menu.getItem(index);
			if (item != null) {
				// Inside the ButtonGroup, this also deselects the previously chosen device.
				item.setSelected(true);
			}
		}
	}

	public void setAudioDeviceNumber(final int audioDeviceNumber) {
		try {
			// Swing components are changed on the event dispatch thread, so the update is queued
			// and applies after this method returns.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					if (_audioDevices != null) {
						ContextMenu.this.setIndex(_audioDevices, audioDeviceNumber);
					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setVideoDeviceNumber(final int videoDeviceNumber) {
		try {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					if (_videoDevices != null) {
						ContextMenu.this.setIndex(_videoDevices, videoDeviceNumber);
					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setAudioMuted(final boolean muted) {
		try {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					if (_toggleAudio != null) {
						// The item names the action a click would take, so a muted state shows the
						// unmute text.
						_toggleAudio.setText(muted ? unmuteAudioText : muteAudioText);
					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setVideoMuted(final boolean muted) {
		try {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					if (_toggleVideo != null) {
						_toggleVideo.setText(muted ? unmuteVideoText : muteVideoText);
					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
