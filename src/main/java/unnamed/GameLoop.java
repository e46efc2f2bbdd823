package unnamed;

// 游戏主循环 - 游戏逻辑和渲染的主要更新循环
public final class GameLoop extends GameScene {
	/**
	 * Entering the scene starts the state machine over at the splash screen.
	 */
	@Override
    public void onEnter() {
		GameStateMachine.reset();
	}

	@Override
    public void onPaint() {
		// Drawing the current frame runs from onPaint.
		GameStateMachine.render();
	}

	@Override
    public void onUpdate() {
		GameStateMachine.tick();
	}
}
