/*
 * Routes the endermite renderer's chosen texture through GoreSkinPainter.resolve, together with
 * the entity and the renderer's model, and returns whatever resolve gives back.
 */
package com.jalnevia.taczgore.mixin;

import com.jalnevia.taczgore.client.GoreSkinPainter;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EndermiteRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Endermite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EndermiteRenderer.class)
public abstract class EndermiteTextureMixin {

    /**
     * Resolved by the mixin to the target renderer's getModel; the class stays abstract because
     * this shadow has no body of its own.
     */
    @Shadow
    public abstract EntityModel<?> getModel();

    @Inject(method = "getTextureLocation(Lnet/minecraft/world/entity/monster/Endermite;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("RETURN"),
            cancellable = true)
    private void taczgore$resolve(Endermite entity, CallbackInfoReturnable<ResourceLocation> cir) {
        // cir.getReturnValue() still holds the vanilla texture here, so resolve receives the
        // texture it replaces; setReturnValue needs the cancellable flag above.
        cir.setReturnValue(GoreSkinPainter.resolve(entity, cir.getReturnValue(), getModel()));
    }
}
