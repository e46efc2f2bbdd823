/*
 * Tracks an animated sprite's position and plays frames from the groups of a TileLayer2. Position
 * is kept both in tiles and in hundredths of a tile. update moves the sprite by its offset,
 * advances the current group's frame on a timer and counts loops. startAnimation and seek choose
 * the group and frame, and paint draws the current frame through the layer set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 類的概述 : 本類是對精靈動畫的封裝類
 *  这里的精灵指的是动画图象的文件精灵, 内储动画名和图象, 他的运动, 和显示位置*/
public final class Sprite2 {
	public TileLayer2 layers;
	private byte sequenceId = -1;
	private boolean visible, active;
	public boolean playing;
	public int tileX, tileY;
	private int offsetX, offsetY, pixelX, pixelY,
			   frameDelay = 16, frame, layer,
			   repeatCount, repeatLimit;
	private long lastFrameTime = 0;
	
	public Sprite2(TileLayer2 layers, int x, int y) {
		this.visible = true;
		this.active = true;
		this.playing = false;
		this.tileX = x;
		this.tileY = y;
		// Pixel fields are hundredths of a tile.
		this.pixelX = 100 * tileX;
		this.pixelY = 100 * tileY;
		this.layers = layers;
	}
	
	// 设置《动画文件精灵》阵列对象
	public final void setLayers(TileLayer2 layers) {
		this.layers = layers;

		int groupCount = layers.groups.size();
		// Clamps the current group and then the frame into the new set's range, the frame against
		// the clamped group.
		if (layer >= groupCount) {
			layer = groupCount - 1;
		}

		int frameCount = ((Vector) layers.groups.elementAt(layer)).size();
		if (frame >= frameCount) {
			frame = frameCount - 1;
		}
	}
	
	public final int getLayer() {
		return this.layer;
	}
	
	public final int getFrame() {
		return this.frame;
	}
	
	public final void setPosition(int x, int y) {
		this.tileX = x;
		this.tileY = y;
		this.pixelX = 100 * tileX;
		this.pixelY = 100 * tileY;
	}

	/** 定位到指定的动画组和帧 */
	public final void seek(int groupIndex, int frameIndex, boolean playLoop) {
		if (groupIndex < 0 || groupIndex >= layers.groups.size())
			return;
		if (frameIndex < 0 || frameIndex >= ((Vector) layers.groups.elementAt(groupIndex)).size())
			return;
		this.layer = groupIndex;
		this.frame = frameIndex;
		// seek can stop playback but never start it.
		if (playing) { // 只有正在播放才能设置为停止值
			playing = playLoop;
		}
	} // seek

	// 播放指定的组动画
	public final boolean startAnimation(int startLayer, int loopCount) {
		// A positive loopCount n plays n+1 passes and 0 plays once. A negative count leaves
		// repeatCount negative, so the animation loops until stopped.
		if (loopCount > 0) {
			this.repeatCount = 0;
			this.repeatLimit = loopCount;
		} else {
			this.repeatCount = loopCount;
			this.repeatLimit = 0;
		}

		// 切换到其他组或未在播放时, 从第一帧开始
		if (this.layer != startLayer || playing == false) {
			this.frame = 0;
			seek(startLayer, frame, false);
		}
		playing = true;
		return true;
	}
	
	public final void update() {
		if (active) {
			// Keeps the sub-tile remainder but resyncs to tileX, which callers may set directly:
			// pixelX 250 with tileX changed to 5 gives 550.
			pixelX = pixelX % 100 + tileX * 100;
			pixelY = pixelY % 100 + tileY * 100;
			offsetX = offsetX;
			offsetY = offsetY;
			pixelX += offsetX;
			pixelY += offsetY;
			
			tileX = pixelX / 100;
			tileY = pixelY / 100;
		}
		Vector frames;
		if (playing) {
			//更新到动画的帧
			if (layer >= layers.groups.size()) {
				layer = 0;
			}
			frames = (Vector) layers.groups.elementAt(layer);
			//每一帧的间隔
			if(System.currentTimeMillis()-lastFrameTime >  layers.anchor*frameDelay/16) {
				frame++;
				lastFrameTime = System.currentTimeMillis();
			}
			//碰到最后一帧动画结束
			if (frame >= frames.size()) {
				frame = 0;
				// A negative repeatCount skips the count, so playback never ends here.
				if (repeatCount >= 0) {
					if (repeatCount < repeatLimit) {
						repeatCount++;
					} else {
						playing = false; // stopped
					}
				}
			}
		}
	}
	
	/** 绘制一帧Sprite */
	public final void paint(Graphics g, int alphaValue) {
		if (active && visible)
			layers.drawGroup(g, tileX, tileY, sequenceId, layer, frame, alphaValue);
	}
	
	/** 以指定偏移绘制一帧Sprite */
	public final void paintAt(Graphics g, int x, int y, int alphaValue) {
		// Subtracts x, y from the tile position, for example a view origin.
		if (active && visible)
			layers.drawGroup(g, tileX - x, tileY - y, sequenceId, layer, frame, alphaValue);
	}

	/** 释放 */
	public final void dispose(boolean clearCache) {
		if (layers != null) {
			if (clearCache)
				layers.releaseCachedItems();
			EffectPlayer.removeResource(layers.id);
		}
	}
}
